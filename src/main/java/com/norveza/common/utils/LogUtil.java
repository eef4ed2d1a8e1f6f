/*
 * Wraps android.util.Log so every tag carries a shared prefix, "norveza" unless init names another
 * one, and forwards launch and page records to StatisticsAgent. The many other named methods pass
 * straight on to d, i, w or e.
 */
package com.norveza.common.utils;

import android.content.Context;
import android.util.Log;

import com.norveza.base.statistics.StatisticsAgent;

/**
 * Logging of the older screens under one tag prefix, and the launch and page records that they
 * make through the statistics.
 */
public class LogUtil {

    /**
     * Shared by every call; init replaces it only with a non-empty name.
     */
    private static String sPrefix = "norveza";

    /** Names the log's tag prefix. */
    public static void init(Context context, String name) {
        if (name != null && name.length() > 0) {
            sPrefix = name;
        }
    }

    private static String tag(String tag) {
        // Example: tag "Reader" gives "norveza.Reader", while a null or empty tag gives the prefix
        // alone.
        return tag == null || tag.length() == 0 ? sPrefix : sPrefix + "." + tag;
    }

    public static void d(String tag, String msg) {
        // A null message is logged as the text "null".
        Log.d(tag(tag), String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag(tag), String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void info(String msg) {
        i(null, msg);
    }

    public static void log(String tag, String msg) {
        i(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        i(tag, msg);
    }

    public static void print(String tag, String msg) {
        i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag(tag), String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag(tag), String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    /** Records that the screen opened, under the app's source id. */
    public static void record(Context context, String sourceId) {
        // The event name is the context's simple class name, and the label joins "launch_" with
        // the source id, so id 12 gives "launch_12"; the context must not be null.
        StatisticsAgent.onEvent(context.getClass().getSimpleName(), "launch_" + sourceId);
    }

    public static void recordLaunch(Context context, String sourceId) {
        record(context, sourceId);
    }

    public static void logPage(Context context, String softId) {
        // Same as record, but with the label prefix "page_".
        StatisticsAgent.onEvent(context.getClass().getSimpleName(), "page_" + softId);
    }
}
