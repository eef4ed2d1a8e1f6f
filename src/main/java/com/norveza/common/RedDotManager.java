/*
 * Keeps one cleared flag per enum key in the private preferences "red_dot". A dot counts as shown
 * until clearRedDot stores true, so a fresh install shows every dot. All three query methods
 * answer through isShown.
 */
package com.norveza.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.norveza.android.app.BaseApplication;

/**
 * The red dots of the older screens, by their key: shown until cleared.
 */
public class RedDotManager {

    private static final String PREFS = "red_dot";
    private static RedDotManager sInstance;

    public static synchronized RedDotManager getInstance() {
        if (sInstance == null) {
            sInstance = new RedDotManager();
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return BaseApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isShown(Enum<?> key) {
        // Only the name is used, so same-named constants of different enums share one flag.
        return !prefs().getBoolean(key.name(), false);
    }

    public boolean isRedDotShown(Enum<?> key) {
        return isShown(key);
    }

    public boolean isShowRedDot(Enum<?> key) {
        return isShown(key);
    }

    public void clearRedDot(Enum<?> key) {
        prefs().edit().putBoolean(key.name(), true).apply();
    }
}
