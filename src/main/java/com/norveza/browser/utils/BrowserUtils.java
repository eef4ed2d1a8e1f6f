package com.norveza.browser.utils;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * What the web pages of the app need of the device.
 */
public class BrowserUtils {

    /** True when the device's WebView can't be loaded (missing or being updated). */
    public static boolean isWebViewUnavailable(Context context) {
        try {
            CookieManager.getInstance();
            return false;
        } catch (RuntimeException e) {
            return true;
        }
    }
}
