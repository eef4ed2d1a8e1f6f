package com.norveza.common;

import android.app.Notification;
import android.content.Context;
import android.webkit.CookieManager;

/**
 * Prepares the web views' shared state at start, and fits the app's notifications to the
 * system's launcher.
 */
public class WebViewInitializer {

    /** Lets the store's pages keep their cookies. */
    public static void init(Context context) {
        CookieManager.getInstance().setAcceptCookie(true);
    }

    /** Shows the count of updated books on the notification (the launcher's badge). */
    public static void adaptNotification(Notification notification, Context context, int count) {
        notification.number = count;
    }
}
