/*
 * Null-tolerant string helpers that fall back to a given default.
 */
package com.norveza.android.utils;

/**
 * String helpers.
 */
public class StringUtil {

    public static String nullToDefault(String value, String defValue) {
        return value == null ? defValue : value;
    }

    public static int parseInt(String value, int defValue) {
        if (value == null) {
            return defValue;
        }
        try {
            // Trims first, so " 42 " gives 42; "", "4x" or a value beyond int range give defValue.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
