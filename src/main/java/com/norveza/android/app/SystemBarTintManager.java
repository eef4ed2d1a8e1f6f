package com.norveza.android.app;

import android.app.Activity;
import android.os.Build;
import android.view.Window;

/**
 * Colours the status bar of an activity's window.
 */
public class SystemBarTintManager {

    private final Activity mActivity;
    private boolean mStatusBarTintEnabled;

    public SystemBarTintManager(Activity activity) {
        mActivity = activity;
    }

    /** Whether this Android can colour the status bar (5.0 and later). */
    public static boolean isSupportedSystemBarTint() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        mStatusBarTintEnabled = enabled && isSupportedSystemBarTint();
    }

    /**
     * Sets the status bar colour, while tinting is enabled.
     *
     * @param navigationBar whether the navigation bar takes the colour too
     */
    public void setTintColor(int color, boolean navigationBar) {
        if (!mStatusBarTintEnabled) {
            return;
        }
        Window window = mActivity.getWindow();
        window.setStatusBarColor(color);
        if (navigationBar) {
            window.setNavigationBarColor(color);
        }
    }
}
