package com.norveza.base.model.state;

import android.text.TextUtils;

import com.norveza.base.common.CommonParams;
import com.norveza.controller.main.BuildConfig;

/**
 * The app's running state: release or debug build, whether a user is signed in, and the
 * switches of the start-up work.
 */
public class LoginStateHelper {

    public static boolean isRelease() {
        return !BuildConfig.DEBUG;
    }

    public static boolean isReleaseMode() {
        return isRelease();
    }

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(CommonParams.getUserId());
    }

    /** Whether the app's start-up initialisation runs (always, in this build). */
    public static boolean isInitEnabled() {
        return true;
    }

    /** Whether statistics are cut down (never, in this build). */
    public static boolean isStatisticsLimited() {
        return false;
    }

    /** Whether the app runs in its restricted basic mode (never, in this build). */
    public static boolean isActive() {
        return false;
    }
}
