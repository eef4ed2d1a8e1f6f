package com.norveza.android.utils.reflect;

import java.lang.reflect.Field;

/**
 * Reads and writes a (private) field of an object, or a static field of a class, by name.
 */
public class ReflectUtils {

    private final Class<?> type;
    private final Object target;

    private ReflectUtils(Class<?> type, Object target) {
        this.type = type;
        this.target = target;
    }

    public static ReflectUtils of(Object target) {
        return new ReflectUtils(target.getClass(), target);
    }

    /** For the static fields of the named class. */
    public static ReflectUtils ofClassName(String className) throws ClassNotFoundException {
        return new ReflectUtils(Class.forName(className), null);
    }

    /** The field's value, or null when there is no such field. */
    public Object getField(String name) {
        try {
            return find(name).get(target);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public void setField(String name, Object value) throws ReflectiveOperationException {
        find(name).set(target, value);
    }

    private Field find(String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
