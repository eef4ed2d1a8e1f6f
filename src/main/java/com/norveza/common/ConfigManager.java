/*
 * Keeps one boolean per numbered option in the private "config_manager" preferences. A missing
 * flag means the option is on. Every query method reads that one flag, and every confirming or
 * applying method switches it off; no method here turns it back on.
 */
package com.norveza.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.norveza.android.app.BaseApplication;

/**
 * Numbered options of the older screens (prompts and confirmations): each is on until the user
 * confirmed it or it was switched off.
 */
public class ConfigManager {

    private static final String PREFS = "config_manager";
    private static ConfigManager sInstance;

    public static synchronized ConfigManager getInstance() {
        if (sInstance == null) {
            sInstance = new ConfigManager();
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return BaseApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isEnabled(int option) {
        // Option 3 uses the key "off_3": absent or false means enabled, and true means disabled.
        return !prefs().getBoolean("off_" + option, false);
    }

    public void disable(int option) {
        prefs().edit().putBoolean("off_" + option, true).apply();
    }

    public void applyOption(int option) {
        disable(option);
    }

    public boolean needConfirm(int option) {
        return isEnabled(option);
    }

    public void confirm(int option) {
        disable(option);
    }

    public boolean shouldPrompt(int option) {
        return isEnabled(option);
    }

    public void markPrompted(int option) {
        disable(option);
    }
}
