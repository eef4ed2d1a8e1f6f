/*
 * Hands values between components through a static map, with one read per put: get removes the
 * entry it returns. getInt and getBoolean read through get, so they consume the entry even when
 * its type does not match and the default is returned instead.
 */
package com.norveza.controller.share.helper;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * 临时保存数据的缓存
 */
public final class ShareDataCache {

    private static HashMap<String, Object> cache = new HashMap<String, Object>();

    private ShareDataCache(){
    }

    public static void put(String key, Object data) {
        // Null data and null or empty keys are ignored; putting an existing key again overwrites
        // the earlier value.
        if (data != null && !TextUtils.isEmpty(key)) {
            cache.put(key, data);
        }
    }

    public static Object get(String key) {
        Object data = null;
        // A null or empty key returns null and touches nothing.
        if (!TextUtils.isEmpty(key)) {
            data = cache.get(key);
            cache.remove(key);
        }
        return data;
    }

    public static int getInt(String key, int defValue) {
        Object value = get(key);
        if (value instanceof Integer) {
            return (int) value;
        }
        return defValue;
    }

    public static boolean getBoolean(String key, boolean defValue) {
        Object value = get(key);
        if (value instanceof Boolean) {
            return (boolean) value;
        }
        return defValue;
    }

    public static void remove(String key) {
        cache.remove(key);
    }

    public static void removeAll() {
        cache.clear();
    }
}
