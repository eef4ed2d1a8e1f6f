/*
 * Keeps the daily notification counter for PushStats: the last counted date and the number shown
 * that day live in the "config" preferences, while the daily limit comes from the injected
 * callback and the notification icon resource ids sit in static fields that stay 0 until
 * setNotificationIcon runs.
 */
package com.norveza.service.push;

import com.norveza.android.utils.preference.PreferenceHelper;

import java.util.HashMap;
import java.util.Map;

class OpPushConfig {

    private static int largeIconRes;
    private static int smallIconRes;

    static String getOpPushDate() {
        return PreferenceHelper.getString("config", "OpPushDate", "");
    }

    static int getDailyPushLimit() {
        return PushCallbackHolder.getDailyPushLimit();
    }

    static int getOpPushShowedTimes() {
        return PreferenceHelper.getInt("config", "opPushShowedTimes", 0);
    }

    /**
     * Date and count go into one putAll, so the pair is always written together.
     */
    static void saveOpPushState(String date, int times) {
        Map<String, Object> map = new HashMap<>();
        map.put("OpPushDate", date);
        map.put("opPushShowedTimes", times);
        PreferenceHelper.putAll("config", map);
    }

    static void setNotificationIcon(int small, int large) {
        smallIconRes = small;
        largeIconRes = large;
    }

    static int getSmallIconRes() {
        return smallIconRes;
    }

    static int getLargeIconRes() {
        return largeIconRes;
    }
}
