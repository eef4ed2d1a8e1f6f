/*
 * Stores bean-ticket reminder state in one shared preference file, with keys prefixed by the user
 * id ("42" plus "ticketNew" becomes "42_ticketNew"). There are boolean flags for a pending item
 * reminder and for a new ticket. Each reminder type keeps two timestamp slots, holding the two
 * most recent reminder times. shouldShowRedPoint reads those slots to throttle reminders, and
 * saveRemindTimes shifts them after a reminder fires.
 */
package com.norveza.douticket;

import com.norveza.android.utils.preference.PreferenceHelper;
import com.norveza.base.statistics.log.LogUtils;

/**
 * 豆券提醒，红点保存到SharePrefs中
 */
public class DouTicketRemindPrefs {

    public static final String INVALID_NUM_KEY = "invalidNum";
    public static final int DEFAULT_PUSH_INTERVAL_HOUR = 72; //默认72小时
    /**
     * Any type other than TYPE_ITEM is treated as push in the timing methods.
     */
    public final static int TYPE_PUSH = 1;

    public final static int TYPE_ITEM = 2;

    public static void setItemRemind(String userId, boolean value) {
        PreferenceHelper.putBoolean("com.norveza.controller_preferences",
                buildPrefKey(userId, "ticketItemRemind"), value);
    }

    public static void setNewTicket(String userId, boolean value) {
        PreferenceHelper.putBoolean("com.norveza.controller_preferences",
                buildPrefKey(userId, "ticketNew"), value);
    }

    public static boolean hasNewTicket(String userId) {
        return PreferenceHelper.getBoolean("com.norveza.controller_preferences",
                buildPrefKey(userId, "ticketNew"), false);
    }

    public static boolean isItemRemind(String userId) {

        return PreferenceHelper.getBoolean("com.norveza.controller_preferences",
                buildPrefKey(userId, "ticketItemRemind"), false);
    }

    /**
     * Uses the hour interval that DouTicketRemindListener stores from the server, or 72 hours if
     * none has been saved.
     */
    public static boolean shouldRemindPush(String userId) {
        return shouldShowRedPoint(userId, TYPE_PUSH, PreferenceHelper.getInt("com.norveza.controller_preferences",
                "ticketPushIntervalHour", DEFAULT_PUSH_INTERVAL_HOUR));
    }


    /**
     * Returns true when a reminder may fire. The item type checks only the latest time: with a 24h
     * interval and the last reminder at hour 0, a check at hour 10 gives false and one at hour 25
     * gives true. The push type is blocked only while both stored times fall inside the interval,
     * so it allows two reminders per window. With 72h and pushes at hours 0 and 10, a check at
     * hour 20 gives false and one at hour 73 gives true. An unset slot (0) never blocks.
     */
    public static boolean shouldShowRedPoint(String userId, int type, int interval) {
        long currentTime = System.currentTimeMillis();
        // The 60L forces long arithmetic, so 72 hours becomes 259,200,000 ms without int overflow.
        long intervalMills = interval * 60L * 60 * 1000;

        boolean pushItem = type == TYPE_ITEM;

        String key_1 = buildPrefKey(userId, pushItem ? "ticketItemTime_1" : "ticketPushTime_1");
        String key_2 = buildPrefKey(userId, pushItem ? "ticketItemTime_2" : "ticketPushTime_2");

        long time_1 = PreferenceHelper.getLong("com.norveza.controller_preferences", key_1, 0L);
        long time_2 = PreferenceHelper.getLong("com.norveza.controller_preferences", key_2, 0L);

        long interval_1 = currentTime - time_1;
        long interval_2 = currentTime - time_2;

        boolean addRedPoint;

        if (pushItem) {
            addRedPoint = !(time_2 > 0 && interval_2 < intervalMills);
        } else {
            addRedPoint = !(time_1 > 0 && time_2 > 0 && interval_1 < intervalMills && interval_2 < intervalMills);
        }
        // 间隔以小时输出
        LogUtils.info("yhw", "add red point: " + addRedPoint + ", interval=" + interval + ", interval_1= " + (interval_1 * 1.0f / (60L * 60 * 1000)) + ", interval_2= " + (interval_2 * 1.0f / (60L * 60 * 1000)));
        return addRedPoint;
    }

    /**
     * Slot 1 takes the old slot 2 and slot 2 takes now, so the older time is dropped. Call this
     * after a reminder fires, or shouldShowRedPoint will keep returning true.
     */
    public static void saveRemindTimes(String userId, int type) {

        boolean pushItem = type == TYPE_ITEM;

        String key_1 = buildPrefKey(userId, pushItem ? "ticketItemTime_1" : "ticketPushTime_1");
        String key_2 = buildPrefKey(userId, pushItem ? "ticketItemTime_2" : "ticketPushTime_2");

        long time_1 = PreferenceHelper.getLong("com.norveza.controller_preferences", key_1, 0L);
        long time_2 = PreferenceHelper.getLong("com.norveza.controller_preferences", key_2, 0L);

        long currentTime = System.currentTimeMillis();

        PreferenceHelper.putLong("com.norveza.controller_preferences", key_1, time_2);
        PreferenceHelper.putLong("com.norveza.controller_preferences", key_2, currentTime);

        LogUtils.info("yhw", "saveRemindTimes: time1=" + time_1 + ", time2= " + time_2 + " --> time1= " + time_2 + ", time2= " + currentTime);
    }


    public static String buildPrefKey(String userId, String key) {
        return userId + "_" + key;
    }
}
