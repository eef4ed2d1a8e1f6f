/*
 * Static wrappers over SharedPreferences files opened by name in private mode from the app
 * context. Every write ends with apply, which updates memory at once and writes to disk in the
 * background. The single puts each open their own editor, while putStrings and putAll batch many
 * keys into one editor and one apply.
 */
package com.norveza.android.utils.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.norveza.android.app.AppContext;

import java.util.Map;

/**
 * Reads and writes values in the app's named SharedPreferences files.
 */
public class PreferenceHelper {

    private static SharedPreferences sp(String name) {
        return AppContext.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String name, String key) {
        // A key that was never written reads as false.
        return getBoolean(name, key, false);
    }

    public static boolean getBoolean(String name, String key, boolean defValue) {
        return sp(name).getBoolean(key, defValue);
    }

    public static void putBoolean(String name, String key, boolean value) {
        sp(name).edit().putBoolean(key, value).apply();
    }

    public static int getInt(String name, String key, int defValue) {
        return sp(name).getInt(key, defValue);
    }

    public static void putInt(String name, String key, int value) {
        sp(name).edit().putInt(key, value).apply();
    }

    public static long getLong(String name, String key, long defValue) {
        return sp(name).getLong(key, defValue);
    }

    public static void putLong(String name, String key, long value) {
        sp(name).edit().putLong(key, value).apply();
    }

    public static String getString(String name, String key, String defValue) {
        return sp(name).getString(key, defValue);
    }

    public static void putString(String name, String key, String value) {
        sp(name).edit().putString(key, value).apply();
    }

    public static void putStrings(String name, Map<String, String> values) {
        SharedPreferences.Editor editor = sp(name).edit();
        // The map must not be null; a null value in it is written through putString.
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    /** Writes each value under its key with the type it has; other types are stored as text. */
    public static void putAll(String name, Map<String, Object> values) {
        SharedPreferences.Editor editor = sp(name).edit();
        // Checked in this order; any other type is written as text, e.g. a Double 1.5 becomes
        // "1.5" and must be read back with getString.
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) value);
            } else if (value == null) {
                // A null value removes the key instead of storing anything.
                editor.remove(entry.getKey());
            } else {
                editor.putString(entry.getKey(), String.valueOf(value));
            }
        }
        editor.apply();
    }

    public static void clear(String name) {
        // Removes every key in the named file, not only the keys written through this class.
        sp(name).edit().clear().apply();
    }
}
