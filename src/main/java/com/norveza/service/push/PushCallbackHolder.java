/*
 * Holds the single PushCallback for the package in a static field and forwards each query to it;
 * until injectCallback runs, every query falls back to a default (limit 0, false flags, null user
 * id) and the display and routing calls do nothing.
 */
package com.norveza.service.push;

import android.content.Context;

class PushCallbackHolder {

    private static PushCallback callback;

    static void injectCallback(PushCallback cb) {
        callback = cb;
    }

    static int getDailyPushLimit() {
        return callback != null ? callback.getDailyPushLimit() : 0;
    }

    /**
     * Allowed means not in a call, not reading and not listening; do-not-disturb is not consulted,
     * and with no callback the result is true.
     */
    static boolean isPushAllowed() {
        final boolean isReadMode = isInReadingMode();
        final boolean isInAudioMode = isInListenMode();
        return !isInCall() && !isReadMode && !isInAudioMode;
    }

    static boolean isInReadingMode() {
        return callback != null && callback.isInReadingMode();
    }

    static boolean isInListenMode() {
        return callback != null && callback.isInListenMode();
    }

    static boolean isInCall() {
        return callback != null && callback.isInCall();
    }

    static boolean isDoNotDisturb() {
        return callback != null && callback.isDoNotDisturb();
    }

    public static String getUserId() {
        return callback != null ? callback.getUserId() : null;
    }

    static void handlePushDisplay(Context context, AgooPushInfo info, boolean show) {
        if (callback != null) {
            callback.handlePushDisplay(context, info, show);
        }
    }

    static void routePushToApp(Context context, AgooPushInfo info) {
        if (callback != null) {
            callback.routePushToApp(context, info);
        }
    }
}
