/*
 * Keeps small values in SharedPreferences. Shared ones go in the file "month_ticket", and each
 * user's own values go in a separate file, "month_ticket_" followed by the user id. Writes use
 * apply, so later reads in the process see them at once while the disk write is queued.
 */
package com.norveza.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.norveza.android.app.BaseApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Small stored values of the monthly ticket, the update prompt, the writer's pages and the
 * rewards, in the preferences "month_ticket"; a user's own values stand in a file of their own.
 */
public class MonthTicketStore {

    private static final String PREFS = "month_ticket";

    private static SharedPreferences prefs(Context context) {
        // A null context falls back to BaseApplication's context, which is what lets prefs(null)
        // work.
        Context c = context != null ? context : BaseApplication.getAppContext();
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static SharedPreferences userPrefs(String userId) {
        // Example: user "42" gives the file "month_ticket_42".
        return BaseApplication.getAppContext().getSharedPreferences(PREFS + "_" + userId, Context.MODE_PRIVATE);
    }

    /** Every value stored for the user, as text. */
    public static Map<String, String> getAll(String userId) {
        Map<String, String> all = new HashMap<String, String>();
        // Every stored type becomes text: a boolean true becomes "true" and an int 3 becomes "3".
        for (Map.Entry<String, ?> e : userPrefs(userId).getAll().entrySet()) {
            all.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return all;
    }

    public static String getValue(String userId, String key) {
        // Reads the user's whole file to fetch one key; a missing key gives null.
        return getAll(userId).get(key);
    }

    public static void remove(String userId, String key) {
        userPrefs(userId).edit().remove(key).apply();
    }

    public static boolean isTipShown(String userId) {
        // Stays false until setTipShown stores a value.
        return userPrefs(userId).getBoolean("tip_shown", false);
    }

    public static void setTipShown(String userId, boolean shown) {
        userPrefs(userId).edit().putBoolean("tip_shown", shown).apply();
    }

    public static boolean isVoted(String ticketId) {
        // Votes are kept per ticket id under "voted_" in the shared file, so they are not split by
        // user.
        return prefs(null).getBoolean("voted_" + ticketId, false);
    }

    public static void setVoted(String ticketId, boolean voted) {
        prefs(null).edit().putBoolean("voted_" + ticketId, voted).apply();
    }

    public static void setMonthTicketFlag(Context context, boolean flag) {
        prefs(context).edit().putBoolean("month_ticket_flag", flag).apply();
    }

    public static void saveUpdateVersion(String userId, String version) {
        userPrefs(userId).edit().putString("update_version", version).apply();
    }

    // ---- update prompt

    /** The update version that the user chose to skip. */
    public static int getIgnoreVersion(Context context) {
        // Gives 0 when nothing has been saved.
        return prefs(context).getInt("ignore_version", 0);
    }

    public static void saveIgnoreVersion(Context context, int version) {
        prefs(context).edit().putInt("ignore_version", version).apply();
    }

    /** 1 when the last check found a new version, else 0. */
    public static int getUpdateFlag(Context context) {
        // Stored as an int even though the setter takes a boolean.
        return prefs(context).getInt("update_flag", 0);
    }

    public static void setUpdateFlag(Context context, boolean hasNewVersion) {
        prefs(context).edit().putInt("update_flag", hasNewVersion ? 1 : 0).apply();
    }

    // ---- writer and rewards

    public static String getWriterInfo(Context context, String userId) {
        // Writer info is keyed by user id in the shared file, not in the user's own file, and is
        // "" when absent.
        return prefs(context).getString("writer_info_" + userId, "");
    }

    public static void saveWriterInfo(Context context, String userId, String info) {
        prefs(context).edit().putString("writer_info_" + userId, info).apply();
    }

    public static String getWriterNetInfo(Context context) {
        return prefs(context).getString("writer_net_info", "");
    }

    public static void saveWriterNetInfo(Context context, String info) {
        prefs(context).edit().putString("writer_net_info", info).apply();
    }

    public static void saveRewardServerTime(Context context, String userId, String time) {
        // Server times are stored as given, keyed by user id in the shared file.
        prefs(context).edit().putString("reward_time_" + userId, time).apply();
    }

    public static void saveTicketServerTime(Context context, String userId, String time) {
        prefs(context).edit().putString("ticket_time_" + userId, time).apply();
    }
}
