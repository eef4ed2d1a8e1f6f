/*
 * Reads and writes the older screens' flags and values in one private preferences file. Each
 * getter supplies its own default for a key that was never written. Writes use apply, which queues
 * the disk write, while a later read in the same process already sees the new value. Version
 * tracking compares the stored version code with the installed one to detect a new install or an
 * upgrade.
 */
package com.norveza.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

/**
 * The older screens' stored switches and values, in the preferences "preference_util".
 */
public class PreferenceUtil {

    private static final String PREFS = "preference_util";
    private static final String KEY_VERSION_CODE = "version_code";

    /**
     * Looked up on every call; any Context of the app reaches the same file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * True once any setter has written the key, whatever its value, so it tells a stored false
     * apart from a default.
     */
    public static boolean hasKey(Context context, String key) {
        return prefs(context).contains(key);
    }

    public static void setFlag(Context context, boolean flag) {
        put(context, "flag", flag);
    }

    // ---- first run and upgrade

    public static boolean isFirstRun(Context context) {
        // Defaults to true until setFirstRun(false) is called.
        return prefs(context).getBoolean("first_run", true);
    }

    public static void setFirstRun(Context context, boolean firstRun) {
        put(context, "first_run", firstRun);
    }

    /** Whether this version runs for the first time (a new install or an upgrade). */
    public static boolean isUpgrade(Context context) {
        // For example, an install never marked reads 0, so a package at version 5 gives true.
        // After markUpgradeDone stores 5 it gives false, until version 6 is installed.
        return prefs(context).getInt(KEY_VERSION_CODE, 0) < versionCode(context);
    }

    public static void markUpgradeDone(Context context) {
        prefs(context).edit().putInt(KEY_VERSION_CODE, versionCode(context)).apply();
    }

    /**
     * A failed lookup returns 0, which makes isUpgrade false and makes markUpgradeDone store 0.
     */
    private static int versionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    // ---- notice bar, hints, red dots

    public static boolean isNoticeBarOpen(Context context) {
        // Defaults differ per key: the notice bar and the bubble hint start off, while auto check
        // and the offline red dot start on.
        return prefs(context).getBoolean("notice_bar", false);
    }

    public static void openNoticeBar(Context context) {
        put(context, "notice_bar", true);
    }

    public static void closeNoticeBar(Context context) {
        put(context, "notice_bar", false);
    }

    public static boolean isAutoCheckEnabled(Context context) {
        return prefs(context).getBoolean("auto_check", true);
    }

    public static boolean isBubbleHintVisible(Context context) {
        return prefs(context).getBoolean("bubble_hint", false);
    }

    public static void setBubbleHintVisible(Context context, boolean visible) {
        put(context, "bubble_hint", visible);
    }

    public static boolean isOfflineRedDotShown(Context context) {
        return prefs(context).getBoolean("offline_red_dot", true);
    }

    public static void setOfflineRedDotShown(Context context, boolean shown) {
        put(context, "offline_red_dot", shown);
    }

    // ---- offer wall (on: the offer service serves the wall, and nothing switches it off)

    public static boolean isOfferWallEnabled(Context context) {
        return prefs(context).getBoolean("offer_wall", true);
    }

    public static boolean isOfferWallOpen(Context context) {
        return isOfferWallEnabled(context);
    }

    public static boolean hasOfferWallNotice(Context context) {
        return prefs(context).getBoolean("offer_wall_notice", false);
    }

    // ---- search

    public static String getKeyword(Context context) {
        return prefs(context).getString("keyword", "");
    }

    public static void setKeyword(Context context, String keyword) {
        prefs(context).edit().putString("keyword", keyword).apply();
    }

    /**
     * Kept as its own key; setKeyword leaves it unchanged.
     */
    public static void setKeywordChanged(Context context, boolean changed) {
        put(context, "keyword_changed", changed);
    }
}
