/*
 * Callbacks through which MiguBrowserView lets its owner consume URLs, supply the retry URL and
 * react to finished pages.
 */
package com.norveza.payment.migu;

import android.view.View;

public interface MiguPageCheckListener {

    boolean interceptUrl(View webView, String url);

    String getHomeUrl();

    void pageFinished(View webView, String url);
}
