package com.norveza.browser.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that passes its messages to a web view, held weakly so that pending
 * messages don't keep a closed page alive.
 */
public class WebViewHandler extends Handler {

    /** A web view that handles its own delayed messages. */
    public interface ScrollableWebView {
        void handleMessage(Message msg);
    }

    private final WeakReference<ScrollableWebView> mWebView;

    public WebViewHandler(ScrollableWebView webView) {
        super(Looper.getMainLooper());
        mWebView = new WeakReference<ScrollableWebView>(webView);
    }

    @Override
    public void handleMessage(Message msg) {
        ScrollableWebView webView = mWebView.get();
        if (webView != null) {
            webView.handleMessage(msg);
        }
    }
}
