package com.norveza.activity;

import android.content.res.Resources;
import android.os.Build;

/**
 * The tinted status bar: whether the system draws content under it, its colour and its height.
 */
public class ActivityUtils {

    /** The colour of the tint view behind the status bar. */
    public static int statusBarTintColor = 0xFF2E9E6B;

    /** From KitKat on, a translucent status bar lets the app draw its own tint under it. */
    public static boolean isSupportedSystemBarTint() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** The status bar height that content must leave free under a tinted status bar, else 0. */
    public static int getSystemTintTopPadding() {
        if (!isSupportedSystemBarTint()) {
            return 0;
        }
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
