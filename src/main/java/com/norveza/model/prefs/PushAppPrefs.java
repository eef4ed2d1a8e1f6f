/*
 * Every value is kept in one preferences file through PreferenceHelper. The check time and
 * interval let a caller decide when the server is due again, the counts are kept per package, and
 * the tapped package and its time are written and cleared as a pair.
 */
package com.norveza.model.prefs;

import com.norveza.android.utils.preference.PreferenceHelper;

/**
 * What the promoted-app notifications keep: when the server was last asked, how often it may be
 * asked, how often each app was shown, and which app's notification was tapped when.
 */
public class PushAppPrefs {

    private static final String NAME = "push_app";
    private static final String KEY_LAST_CHECK_TIME = "last_check_time";
    private static final String KEY_CHECK_INTERVAL = "check_interval";
    /**
     * A prefix: each app's count is stored under this plus its package name, so package a.b is
     * stored under notify_times_a.b.
     */
    private static final String KEY_NOTIFY_TIMES = "notify_times_";
    private static final String KEY_CLICK_PACKAGE = "click_package";
    private static final String KEY_CLICK_TIME = "click_time";
    /**
     * One day in milliseconds, 24 * 60 * 60 * 1000 = 86,400,000, returned until setCheckInterval
     * stores another value.
     */
    private static final long DEFAULT_CHECK_INTERVAL = 24 * 60 * 60 * 1000L;

    public static void saveLastCheckTime() {
        PreferenceHelper.putLong(NAME, KEY_LAST_CHECK_TIME, System.currentTimeMillis());
    }

    public static long getLastCheckTime() {
        // Zero when nothing was saved yet, which reads as the epoch.
        return PreferenceHelper.getLong(NAME, KEY_LAST_CHECK_TIME, 0L);
    }

    public static void setCheckInterval(long intervalMillis) {
        PreferenceHelper.putLong(NAME, KEY_CHECK_INTERVAL, intervalMillis);
    }

    public static long getCheckInterval() {
        return PreferenceHelper.getLong(NAME, KEY_CHECK_INTERVAL, DEFAULT_CHECK_INTERVAL);
    }

    public static int getNotifyTimes(String appPackage) {
        return PreferenceHelper.getInt(NAME, KEY_NOTIFY_TIMES + appPackage, 0);
    }

    public static void setNotifyTimes(String appPackage, int times) {
        PreferenceHelper.putInt(NAME, KEY_NOTIFY_TIMES + appPackage, times);
    }

    public static void saveAppPackage(String appPackage) {
        PreferenceHelper.putString(NAME, KEY_CLICK_PACKAGE, appPackage);
    }

    public static void saveClickTime(long time) {
        PreferenceHelper.putLong(NAME, KEY_CLICK_TIME, time);
    }

    public static String getClickPackageName() {
        return PreferenceHelper.getString(NAME, KEY_CLICK_PACKAGE, "");
    }

    public static long getClickAppTime() {
        return PreferenceHelper.getLong(NAME, KEY_CLICK_TIME, 0L);
    }

    public static void clearClickPushAppData() {
        // Clearing writes the same defaults the getters fall back to, an empty package and a zero
        // time, so a cleared state reads like one that was never tapped.
        PreferenceHelper.putString(NAME, KEY_CLICK_PACKAGE, "");
        PreferenceHelper.putLong(NAME, KEY_CLICK_TIME, 0L);
    }
}
