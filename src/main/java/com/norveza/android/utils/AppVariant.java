package com.norveza.android.utils;

import com.norveza.android.AndroidConfig;
import com.norveza.controller.main.BuildConfig;

/**
 * Which variant of the app runs: a debug build, or the release for Google Play (flavor "google").
 */
public final class AppVariant {

    private AppVariant() {
    }

    public static boolean isDebug() {
        return AndroidConfig.DEBUG;
    }

    public static boolean isGoogleRelease() {
        return "google".equals(BuildConfig.FLAVOR);
    }
}
