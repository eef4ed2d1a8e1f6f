/*
 * Switches the results page's loading and error layouts as the web view starts, finishes or fails
 * to load a page.
 */
package com.norveza.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The results page's web view: loading view while a page loads, error view when it fails. */
class ResultWebViewClient extends WebViewClient {

    private final BookSearchResultActivity activity;

    ResultWebViewClient(BookSearchResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The loading layout is hidden when a page finishes, whether or not an error was reported
        // before it.
        activity.loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        activity.loadingLayout.setVisibility(View.GONE);
        activity.errorLayout.setVisibility(View.VISIBLE);
        // The web view is hidden as well, so only the error layout shows after a failure.
        view.setVisibility(View.GONE);
    }
}
