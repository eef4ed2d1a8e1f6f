/*
 * Reads and writes single flags and strings in the private SharedPreferences file app_settings,
 * opened through the application context on each call. Boolean flags go through get and put, each
 * caller giving its own default. Writes use apply, so they reach storage in the background. The
 * stored version code lets a start tell an upgrade from a normal run.
 */
package com.norveza.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.media.AudioManager;

import com.norveza.android.app.BaseApplication;

/**
 * The app's stored settings and flags (push, reading, versions, prompts), kept in the
 * preferences "app_settings".
 */
public class AppSettings {

    private static final String PREFS = "app_settings";
    private static final String KEY_VERSION_CODE = "version_code";

    private static SharedPreferences prefs() {
        // Within one process getSharedPreferences returns the same object for the same name, so
        // calling it each time does not reload the file.
        return BaseApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static boolean get(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    private static void put(String key, boolean value) {
        // apply updates the in-memory values at once, so a get right after sees the new value
        // before it is written to storage.
        prefs().edit().putBoolean(key, value).apply();
    }

    // ---- reading

    public static boolean isOpenRecentlyEnabled() {
        // Defaults to true: the feature counts as on until disableOpenRecently stores false.
        return get("open_recently", true);
    }

    public static void enableOpenRecently() {
        put("open_recently", true);
    }

    public static void disableOpenRecently() {
        put("open_recently", false);
    }

    public static boolean isRecentlyReadPrompted() {
        return get("recently_read_prompted", false);
    }

    public static void setRecentlyReadPrompted() {
        put("recently_read_prompted", true);
    }

    /** Whether the user qualifies for the stay activity of this id, as saveNodeStayInfo stored it. */
    public static boolean getSettingFlag(String userId, String flag) {
        // The stored text is "qualified,actId", and the limit 2 keeps any later commas inside the
        // id. E.g. saveNodeStayInfo("u1", true, "42") stores "true,42", and getSettingFlag("u1",
        // "42") splits it into "true" and "42" and returns true. With nothing stored, the empty
        // string splits into one part and the result is false.
        String[] stay = prefs().getString("node_stay_" + userId, "").split(",", 2);
        return stay.length == 2 && ("1".equals(stay[0]) || "true".equals(stay[0])) && stay[1].equals(flag);
    }

    public static void saveNodeStayInfo(String userId, Object qualified, Object actId) {
        // Both values become text by concatenation: a Boolean gives "true", an Integer 1 gives
        // "1", and null gives "null", which getSettingFlag treats as not qualified.
        prefs().edit().putString("node_stay_" + userId, qualified + "," + actId).apply();
    }

    public static boolean isCheckMarkUpdateEnabled(Context context) {
        return get("check_mark_update", true);
    }

    // ---- push

    public static boolean isPushEnabled() {
        return get("push_enabled", true);
    }

    public static void setPushAlive(boolean alive) {
        put("push_alive", alive);
    }

    public static boolean isWifiAllowed(Context context) {
        // With nothing stored, updates are allowed on Wi-Fi but not on mobile data.
        return get("update_wifi", true);
    }

    public static boolean isMobileAllowed(Context context) {
        return get("update_mobile", false);
    }

    public static boolean isDoNotDisturb() {
        return get("do_not_disturb", false);
    }

    /** Whether the reader is the screen in front. */
    public static boolean isInReadingMode(Context context) {
        return get("reading_mode", false);
    }

    public static boolean isInListenMode() {
        return get("listen_mode", false);
    }

    public static boolean isInCall(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Asks the audio service, not the preferences: true only while the audio mode is
        // MODE_IN_CALL, false when the service is missing.
        return am != null && am.getMode() == AudioManager.MODE_IN_CALL;
    }

    // ---- account and tickets

    public static String getAccountKey() {
        // Empty string when never stored, as for the secret.
        return prefs().getString("account_key", "");
    }

    public static String getAccountSecret() {
        return prefs().getString("account_secret", "");
    }

    public static boolean isDouTicketAdded() {
        return get("dou_ticket_added", false);
    }

    public static void setDouTicketAdded(boolean added) {
        put("dou_ticket_added", added);
    }

    // ---- versions and first start

    public static boolean isGuideShown() {
        return get("guide_shown", false);
    }

    public static void setGuideShown(boolean shown) {
        put("guide_shown", shown);
    }

    public static boolean isNewUser() {
        // Read from first_start and true by default, so a user counts as new until
        // setFirstStart(false) is stored.
        return get("first_start", true);
    }

    public static void setFirstStart(boolean first) {
        put("first_start", first);
    }

    /** The running version's code; 0 when it can't be read. */
    private static int currentVersionCode() {
        Context context = BaseApplication.getAppContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            // Any failure of the package lookup yields 0.
            return 0;
        }
    }

    /** Whether this version runs for the first time since an older one was stored. */
    public static boolean isVersionUpgraded() {
        // A missing stored code counts as 0, so a fresh install reports true until
        // updateVersionCode runs; if the current code can't be read it is 0 and the result is
        // false.
        return prefs().getInt(KEY_VERSION_CODE, 0) < currentVersionCode();
    }

    public static void updateVersionCode() {
        // Once the current code is stored, isVersionUpgraded returns false for the rest of this
        // version.
        prefs().edit().putInt(KEY_VERSION_CODE, currentVersionCode()).apply();
    }

    /** Whether the stored (previous) version is older than the given version code. */
    public static boolean isOlderThan(String versionCode) {
        try {
            // E.g. stored 120 and "130" give true; a null or non-numeric string makes parseInt
            // throw NumberFormatException, and the answer is false.
            return prefs().getInt(KEY_VERSION_CODE, 0) < Integer.parseInt(versionCode);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isShortcutCreated() {
        return get("shortcut_created", false);
    }

    public static void setShortcutCreated() {
        put("shortcut_created", true);
    }
}
