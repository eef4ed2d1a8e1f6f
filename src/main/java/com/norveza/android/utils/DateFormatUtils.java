package com.norveza.android.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times by named pattern. Times given as text are decimal timestamps, in seconds when
 * they are short enough to be seconds, else in milliseconds.
 */
public class DateFormatUtils {

    public enum DateFormatType {
        FORMAT_1("yyyy-MM-dd HH:mm:ss"),
        FORMAT_3("yyyy-MM-dd"),
        FORMAT_5("yyyyMMdd"),
        FORMAT_7("yyyy-MM-dd HH:mm:ss.SSS"),
        FORMAT_8("yyyy-MM-dd HH:mm"),
        FORMAT_11("yyyy.MM.dd HH:mm"),
        FORMAT_14("HH:mm:ss.SSS"),
        FORMAT_15("yyyyMMddHH");

        private final String pattern;

        DateFormatType(String pattern) {
            this.pattern = pattern;
        }
    }

    /** Largest timestamp read as seconds (a date in the year 5138). */
    private static final long MAX_SECONDS = 99999999999L;

    public static SimpleDateFormat getDateFormat(DateFormatType type) {
        return new SimpleDateFormat(type.pattern, Locale.getDefault());
    }

    public static String formatNow(DateFormatType type) {
        return getDateFormat(type).format(new Date());
    }

    public static String formatCurrentTime(DateFormatType type) {
        return formatNow(type);
    }

    /** Formats a decimal timestamp; text that is no number comes back unchanged. */
    public static String format(String time, DateFormatType type) {
        if (TextUtils.isEmpty(time)) {
            return time;
        }
        long value;
        try {
            value = Long.parseLong(time.trim());
        } catch (NumberFormatException e) {
            return time;
        }
        if (value <= MAX_SECONDS) {
            value *= 1000;
        }
        return getDateFormat(type).format(new Date(value));
    }

    public static String formatDate(String time, DateFormatType type) {
        return format(time, type);
    }

    public static String formatDate(String time) {
        return format(time, DateFormatType.FORMAT_8);
    }

    public static String formatTime(String time, DateFormatType type) {
        return format(time, type);
    }
}
