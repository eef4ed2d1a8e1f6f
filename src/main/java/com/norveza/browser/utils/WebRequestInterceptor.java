package com.norveza.browser.utils;

import android.view.View;

import com.norveza.browser.data.WebResourceResult;

/**
 * Decides which page requests the app answers itself. The app keeps no page resources of its
 * own, so every request goes to the network (null).
 */
public class WebRequestInterceptor {

    public static WebResourceResult shouldInterceptRequest(View view, String url) {
        return null;
    }
}
