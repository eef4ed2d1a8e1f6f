/*
 * Answers questions about the device from Build fields, the SDK level and resources. The screen
 * class and navigation bar are read through AppContext's context. Several methods are aliases of
 * one another, so they stay in step.
 */
package com.norveza.android.utils;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.norveza.android.app.AppContext;

/**
 * What the device and its Android version offer.
 */
public class DeviceUtils {

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isLollipopOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isTotalMemSupported() {
        return hasJellyBean();
    }

    /** Notification priority is read from Android 4.1 up to 7.1; channels replace it later. */
    public static boolean supportsNotificationPriority() {
        // True only for API levels 16 through 25: API 26 and above give false.
        return hasJellyBean() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }

    public static boolean canSetPriority() {
        return supportsNotificationPriority();
    }

    public static boolean shouldUseMaxPriority() {
        return supportsNotificationPriority();
    }

    /** Large or extra-large screen layout. */
    public static boolean isTablet() {
        Configuration config = AppContext.getContext().getResources().getConfiguration();
        // The size constants increase from small to extra-large, so masking out the size bits and
        // comparing with ≥ LARGE accepts both large and extra-large.
        return (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isPad() {
        return isTablet();
    }

    /** A navigation bar shows when the system says so, or when there is no hardware back key. */
    public static boolean hasNavigationBar() {
        Resources res = AppContext.getContext().getResources();
        // This looks up the platform's internal boolean by name; the id is 0 when the resource
        // does not exist, and a found value decides the answer on its own.
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return res.getBoolean(id);
        }
        // Fallback: a bar is assumed only when the device has neither a permanent menu key nor a
        // back key.
        return !ViewConfiguration.get(AppContext.getContext()).hasPermanentMenuKey()
                && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }

    public static boolean isMeizuDevice() {
        // Compares the manufacturer or the brand with a fixed name, ignoring case.
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER) || "meizu".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isFlymeSystem() {
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }

    public static boolean isYunOS() {
        // Null Build fields become empty strings so that contains simply returns false.
        String fingerprint = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT.toLowerCase();
        String display = Build.DISPLAY == null ? "" : Build.DISPLAY.toLowerCase();
        return fingerprint.contains("yunos") || display.contains("yunos");
    }
}
