package com.norveza.android.utils;

/**
 * Log tags of the program.
 */
public class TagUtils {
    private static final String PREFIX = "Norveza_";

    public static String buildTag(String name) {
        return PREFIX + name;
    }
}
