/*
 * Turns a WebViewClient error code into error-view text: host lookup, connect and timeout failures
 * share one string, and any other code gets the failure string plus the code.
 */
package com.norveza.browser.error;

import android.content.Context;
import android.webkit.WebViewClient;

import com.norveza.controller.main.R;

/**
 * The text that the browser's error view shows for a failed page load.
 */
public class ErrorTextBuilder {

    public static String getErrorText(int errorCode, String failingUrl, Context context) {
        switch (errorCode) {
            case WebViewClient.ERROR_HOST_LOOKUP:
            case WebViewClient.ERROR_CONNECT:
            case WebViewClient.ERROR_TIMEOUT:
                return context.getString(R.string.live_pulltorefreh_no_net);
            default:
                // ERROR_BAD_URL (-12), for example, yields the failure text followed by " (-12)".
                return context.getString(R.string.webview_data_fail) + " (" + errorCode + ")";
        }
    }
}
