/*
 * Stores developer switches as booleans in the private preferences file developer_settings and
 * reads them back with a default for each key. Every write through putBoolean also sets the
 * initialized flag, and setupDebugMode returns at once until that flag is set, so an install where
 * no switch was ever stored keeps the app's own behaviour. When it does run, setupDebugMode pushes
 * only the encrypt and UAE web URL switches into SignHelper and AccountStore.
 */
package com.norveza.developer;

import android.content.Context;
import android.content.SharedPreferences;

import com.norveza.android.app.BaseApplication;
import com.norveza.base.common.utils.SignHelper;
import com.norveza.base.model.store.AccountStore;

/**
 * The developer's switches of the debug screens, kept in the preferences "developer_settings";
 * a debug run applies them at start.
 */
public class DeveloperSettings {

    private static final String PREFS = "developer_settings";

    private static final String KEY_INITIALIZED = "initialized";
    private static final String KEY_DEBUG = "debug";
    private static final String KEY_CORE_TYPE_DISPLAY = "core_type_display";
    private static final String KEY_API_ENV = "api_env";
    private static final String KEY_ENCRYPT = "encrypt";
    private static final String KEY_LOG_SWITCH = "log_switch";
    private static final String KEY_MIGU_CONVERT_MARK = "migu_convert_mark";
    private static final String KEY_MIGU_ENABLED = "migu_enabled";
    private static final String KEY_MIGU_LINK_SERVER = "migu_link_server";
    private static final String KEY_UAE_WEB_URL = "uae_web_url";
    private static final String KEY_WEB_URL_CHANGE = "web_url_change";

    /**
     * Fetched from the application context on each call, so every caller reads and writes the same
     * file without holding a reference to it.
     */
    private static SharedPreferences prefs() {
        return BaseApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        // The initialized flag goes into the same edit as the switch, so both land together;
        // apply() writes to disk in the background, but later reads already see the new values.
        prefs().edit().putBoolean(key, value).putBoolean(KEY_INITIALIZED, true).apply();
    }

    /** Whether the debug screen has stored its switches once. */
    public static boolean isInitialized() {
        return getBoolean(KEY_INITIALIZED, false);
    }

    public static void resetSettings() {
        // This also removes the initialized flag, so isInitialized() is false and setupDebugMode
        // does nothing until another switch is stored.
        prefs().edit().clear().apply();
    }

    /** Applies the stored switches to the app's parts (a debug run, at start). */
    public static void setupDebugMode() {
        if (!isInitialized()) {
            return;
        }
        // Encryption defaults to on and the UAE web URL to off when the file lacks their keys, for
        // example after only setDebug(true) has been called.
        SignHelper.setEncryptEnabled(getBoolean(KEY_ENCRYPT, true));
        AccountStore.getInstance().setUaeWebUrlEnabled(getBoolean(KEY_UAE_WEB_URL, false));
    }

    public static boolean isDebug() {
        return getBoolean(KEY_DEBUG, false);
    }

    public static void setDebug(boolean debug) {
        putBoolean(KEY_DEBUG, debug);
    }

    public static boolean isCoreTypeDisplay() {
        return getBoolean(KEY_CORE_TYPE_DISPLAY, false);
    }

    public static void setCoreTypeDisplay(boolean display) {
        putBoolean(KEY_CORE_TYPE_DISPLAY, display);
    }

    /** Whether the browser shows its core's info (the same switch as the core type display). */
    public static boolean isCoreInfoEnabled() {
        return isCoreTypeDisplay();
    }

    public static void setApiEnvChecked(boolean checked) {
        putBoolean(KEY_API_ENV, checked);
    }

    public static void setEncryptEnabled(boolean enabled) {
        putBoolean(KEY_ENCRYPT, enabled);
    }

    public static void setLogSwitch(boolean on) {
        putBoolean(KEY_LOG_SWITCH, on);
    }

    public static void setMiguConvertMark(boolean enabled) {
        putBoolean(KEY_MIGU_CONVERT_MARK, enabled);
    }

    public static void setMiguEnabled(boolean enabled) {
        putBoolean(KEY_MIGU_ENABLED, enabled);
    }

    public static void setMiguLinkServer(boolean enabled) {
        putBoolean(KEY_MIGU_LINK_SERVER, enabled);
    }

    public static void setUaeWebUrlEnabled(boolean enabled) {
        putBoolean(KEY_UAE_WEB_URL, enabled);
    }

    public static void setWebUrlChangeEnabled(boolean enabled) {
        putBoolean(KEY_WEB_URL_CHANGE, enabled);
    }
}
