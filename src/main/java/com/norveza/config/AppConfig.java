/*
 * Device values are read once from CommonParams when the class loads, and the path getters return
 * fixed strings. The daily reports share one scheme: send posts a StatisticsAgent event under
 * "app", then stores today's date in the app_config preferences under that report's key. The
 * matching check stays true until the stored day equals today. So callers check first, then
 * report; send itself does not check, so a report sent twice in one day is posted twice.
 */
package com.norveza.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.norveza.android.app.BaseApplication;
import com.norveza.base.common.CommonParams;
import com.norveza.base.statistics.StatisticsAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The device's values that the web pages read, the back-end paths of buying and recharging, and
 * the daily reports (start, active time, log upload), each made at most once a day.
 */
public class AppConfig {

    /**
     * Captured in static initialisation, so later changes inside CommonParams are not seen through
     * these finals.
     */
    public static final String APP_VERSION = CommonParams.getAppVersion();
    public static final String IMEI = CommonParams.getImei();
    public static final String SN = CommonParams.getSN();
    public static final String PLACE_ID = CommonParams.getPlaceId();

    /**
     * Starts as the place id but, unlike the finals above, can be reassigned at runtime.
     */
    public static String appChannel = PLACE_ID;
    public static String chapterDirName = "chapters";

    private static final String PREFS = "app_config";
    private static final String KEY_REPORT = "report_day";
    private static final String KEY_ACTIVE = "active_day";
    private static final String KEY_LOG = "log_day";

    public static String getBuyUrlPath() {
        return "/api/buy/chapter";
    }

    public static String getMatchBeanUrlPath() {
        return "/api/buy/bean/match";
    }

    public static String getOrderStateUrl() {
        return "/api/recharge/order/state";
    }

    public static String getRechargeModesUrl() {
        return "/api/recharge/modes";
    }

    public static String getRechargePricesUrl() {
        return "/api/recharge/prices";
    }

    public static String getTriggerDataUploadUrl() {
        return "/andapi/ticket/trigger/upload";
    }

    public static String getVoteTicketUploadUrl() {
        return "/andapi/ticket/vote/upload";
    }

    /** The server's soft-config switch for editing the pen name: "1" on (the default). */
    public static String getPenNameEnable() {
        // The key is ConfigLoader's prefix plus penNameEnable, so the value comes from the last
        // saved online configuration; otherwise the default "1" is returned.
        return com.norveza.model.download.SoftConfigSpUtils.getString("configParams_penNameEnable", "1");
    }

    /**
     * Shares the start report's key with isReportNeeded, so it is true on any day when no start
     * report has been sent yet, not only on the first run.
     */
    public static boolean isFirstLaunch() {
        return isDue(KEY_REPORT);
    }

    public static boolean isReportNeeded() {
        return isDue(KEY_REPORT);
    }

    public static boolean needUpdateActiveTime() {
        return isDue(KEY_ACTIVE);
    }

    public static boolean shouldUploadLog() {
        return isDue(KEY_LOG);
    }

    /**
     * Posts the "start" event and stamps today, which turns isReportNeeded and isFirstLaunch false
     * until the date changes.
     */
    public static void report(Context context, String id, String extra, String platform, String type,
                              long time, String userId, String session) {
        send(context, KEY_REPORT, "start", id, extra, userId);
    }

    /**
     * Same event and key as report, so either one satisfies the daily start check.
     */
    public static void reportEvent(Context context, String id, String extra, String platform, String type,
                                   long time, String userId, String session) {
        send(context, KEY_REPORT, "start", id, extra, userId);
    }

    /**
     * Posts "active" and stamps its own key, turning needUpdateActiveTime false for the rest of
     * the day.
     */
    public static void updateActiveTime(Context context, String id, String extra, String platform, String type,
                                        long time, String userId, String session) {
        send(context, KEY_ACTIVE, "active", id, extra, userId);
    }

    public static void uploadLog(Context context, String id, String extra, String platform, String type,
                                 long time, String userId, String session) {
        // Posts "log" and stamps the log key, so shouldUploadLog is false until the next day.
        send(context, KEY_LOG, "log", id, extra, userId);
    }

    private static void send(Context context, String key, String action, String id, String extra, String userId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("extra", extra);
        params.put("user_id", userId);
        // The date is stored right after the event is handed over, with no check of delivery, so
        // the day counts as reported either way.
        StatisticsAgent.onEvent("app", action, params);
        // apply() updates the in-memory preferences at once and writes to disk later.
        prefs(context).edit().putString(key, today()).apply();
    }

    private static boolean isDue(String key) {
        // Due whenever the stored day differs from today, including when nothing is stored yet; a
        // change of the device clock or zone can move the day.
        return !today().equals(prefs(BaseApplication.getAppContext()).getString(key, ""));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String today() {
        // A fresh SimpleDateFormat per call, because that class is not thread-safe; it uses the
        // default zone, so the day turns at local midnight.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
