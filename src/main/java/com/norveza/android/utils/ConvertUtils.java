package com.norveza.android.utils;

/**
 * Number parsing that falls back to a default instead of throwing.
 */
public class ConvertUtils {

    public static long parseLong(String value, long defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
