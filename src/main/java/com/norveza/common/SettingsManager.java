/*
 * Maps each prompt number to a boolean "done_<number>" in the private preferences
 * "settings_manager". Every query method returns isFlagSet and every mark method calls clearFlag,
 * so all four prompt kinds share one number space. For example, after setConfirmed(3),
 * needShowTip(3) and shouldShowHint(3) are false too.
 */
package com.norveza.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.norveza.android.app.BaseApplication;

/**
 * Numbered one-time prompts (confirmations, tips, hints, network prompts): each is due until it
 * was shown or confirmed once.
 */
public class SettingsManager {

    private static final String PREFS = "settings_manager";
    private static SettingsManager sInstance;

    public static synchronized SettingsManager getInstance() {
        if (sInstance == null) {
            sInstance = new SettingsManager();
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return BaseApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Whether the prompt's flag is still set (it is until cleared). */
    public boolean isFlagSet(int prompt) {
        // For prompt 7 the key is "done_7"; while it is absent the default false is inverted, so
        // the prompt is due.
        return !prefs().getBoolean("done_" + prompt, false);
    }

    public void clearFlag(int prompt) {
        // apply writes to disk in the background, but a following isFlagSet already reads true
        // from memory.
        prefs().edit().putBoolean("done_" + prompt, true).apply();
    }

    public boolean needConfirm(int prompt) {
        return isFlagSet(prompt);
    }

    public void setConfirmed(int prompt) {
        clearFlag(prompt);
    }

    public boolean needShowTip(int prompt) {
        return isFlagSet(prompt);
    }

    public void setTipShown(int prompt) {
        clearFlag(prompt);
    }

    public boolean shouldShowHint(int prompt) {
        return isFlagSet(prompt);
    }

    public void markHintShown(int prompt) {
        clearFlag(prompt);
    }

    public boolean needNetworkPrompt(int prompt) {
        return isFlagSet(prompt);
    }

    public void markNetworkPrompted(int prompt) {
        clearFlag(prompt);
    }
}
