package com.norveza.browser;

import android.view.View;

import com.norveza.browser.view.SqBrowserView;

/**
 * A page-load listener for SqBrowserView that ignores every event; callers override those they need.
 * Where a page-load listener is added, the browser view leaves the default handling
 * (overrideUrlLoading, pageStarted, pageFinished) to it.
 */
public class SimpleWebLoadStateListener implements SqBrowserView.WebLoadStateListener {

    @Override
    public void shouldOverrideUrlLoading(View view, String url) {
    }

    @Override
    public void onPageStarted(View view, String url, android.graphics.Bitmap favicon) {
    }

    @Override
    public void onPageFinished(View view, String url) {
    }

    @Override
    public void onReceivedError(View view, int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onReceivedTitle(View view, String title) {
    }

    @Override
    public void onProgressChanged(View view, int newProgress) {
    }

    @Override
    public void onWebLoadSuccess() {
    }

    @Override
    public void onWebLoadError() {
    }
}
