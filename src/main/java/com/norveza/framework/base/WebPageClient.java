package com.norveza.framework.base;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps pages inside the fragment's WebView, remembers the page for a reload and for its bridge,
 * and shows the error layout when the page fails to load.
 */
class WebPageClient extends WebViewClient {

    private final BaseWebFragment mFragment;

    WebPageClient(BaseWebFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mFragment.url = url;
        mFragment.jsInterface.setPageUrl(url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        mFragment.showLoadError();
    }
}
