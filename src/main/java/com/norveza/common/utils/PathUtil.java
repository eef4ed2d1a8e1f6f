package com.norveza.common.utils;

import android.text.TextUtils;

/**
 * Tells a web book's stored address apart: a web address (http or https) gives "", a local path
 * gives itself.
 */
public class PathUtil {

    public static String extract(String path) {
        if (TextUtils.isEmpty(path) || path.startsWith("http://") || path.startsWith("https://")) {
            return "";
        }
        return path;
    }
}
