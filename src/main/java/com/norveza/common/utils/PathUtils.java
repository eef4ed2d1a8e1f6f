/*
 * Joins a parent path and a child name through java.io.File, which inserts the separator.
 */
package com.norveza.common.utils;

import java.io.File;

/**
 * Joins path parts.
 */
public class PathUtils {

    public static String join(String parent, String child) {
        return new File(parent, child).getPath();
    }
}
