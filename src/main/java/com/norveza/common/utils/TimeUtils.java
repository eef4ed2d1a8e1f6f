package com.norveza.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The current time and the parts (days, hours, minutes, seconds) of a span in milliseconds.
 */
public class TimeUtils {

    private static final long SECOND = 1000L;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /** The current time in seconds. */
    public static long currentTime() {
        return System.currentTimeMillis() / SECOND;
    }

    public static Long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /** The server's time in seconds. */
    public static long getServerTime() {
        return currentTime();
    }

    public static String getCurrentTimeString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** A span in whole days. */
    public static String formatTime(long spanMs) {
        return String.valueOf(spanMs / DAY);
    }

    /** A server time "yyyyMMddHHmmss" as "yyyy-MM-dd HH:mm"; any other text stays as it is. */
    public static String formatTime(String time) {
        if (time == null) {
            return "";
        }
        try {
            Date date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(time);
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date);
        } catch (java.text.ParseException e) {
            return time;
        }
    }

    public static int getDays(long spanMs) {
        return (int) (spanMs / DAY);
    }

    public static int getHours(long spanMs) {
        return (int) (spanMs % DAY / HOUR);
    }

    public static int getMinutes(long spanMs) {
        return (int) (spanMs % HOUR / MINUTE);
    }

    public static int getSeconds(long spanMs) {
        return (int) (spanMs % MINUTE / SECOND);
    }

    /** Whether more than maxAgeMs passed since the time. */
    public static boolean isExpired(long time, long maxAgeMs) {
        return System.currentTimeMillis() - time > maxAgeMs;
    }
}
