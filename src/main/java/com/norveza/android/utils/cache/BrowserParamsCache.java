package com.norveza.android.utils.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Values that a screen hands to the screen it opens, kept in memory under a key.
 */
public class BrowserParamsCache {

    private static final Map<String, Object> sValues = new HashMap<String, Object>();

    public static synchronized void put(String key, Object value) {
        sValues.put(key, value);
    }

    public static synchronized Object get(String key) {
        return sValues.get(key);
    }
}
