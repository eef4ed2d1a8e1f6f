package com.norveza.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds objects under keys while a screen hands them to the next one in the same process
 * (listeners, page data, values); every name of put, get and remove reaches the same store.
 */
public class Logger {

    private static final Map<String, Object> sValues = new HashMap<String, Object>();

    public static synchronized void put(String key, Object value) {
        sValues.put(key, value);
    }

    public static void putData(String key, Object value) {
        put(key, value);
    }

    public static synchronized Object get(String key) {
        return sValues.get(key);
    }

    public static Object getData(String key) {
        return get(key);
    }

    public static Object getObject(String key) {
        return get(key);
    }

    public static Object getValue(String key) {
        return get(key);
    }

    public static synchronized Object remove(String key) {
        return sValues.remove(key);
    }

    public static Object removeData(String key) {
        return remove(key);
    }

    public static Object removeListener(String key) {
        return remove(key);
    }

    public static Object removeObject(String key) {
        return remove(key);
    }
}
