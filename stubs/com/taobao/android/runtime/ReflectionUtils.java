// Stand-in for the Taobao runtime library's reflection helper (not served by any registry): reads
// and writes a field by name, found on the given class or, for getFieldValue, on the object's class
// or its superclasses.
package com.taobao.android.runtime;

import java.lang.reflect.Field;

final class ReflectionUtils {

    private ReflectionUtils() {
    }

    static Object getField(Object target, Class<?> owner, String name) throws NoSuchFieldException, IllegalAccessException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    static Object getFieldValue(Object target, String name) throws NoSuchFieldException, IllegalAccessException {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                return getField(target, c, name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static void setField(Object target, Class<?> owner, String name, Object value) throws NoSuchFieldException, IllegalAccessException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
