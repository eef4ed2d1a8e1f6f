package com.norveza.browser;

import android.webkit.WebView;

import com.norveza.android.AndroidConfig;

/**
 * The web pages' settings that hold for the whole app.
 */
public class BrowserConfig {

    public static final boolean DEBUG = AndroidConfig.DEBUG;

    /** Lets the pages be inspected in debug builds. */
    public static void initWebView() {
        WebView.setWebContentsDebuggingEnabled(AndroidConfig.DEBUG);
    }
}
