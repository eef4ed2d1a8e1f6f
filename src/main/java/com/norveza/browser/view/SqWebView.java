/*
 * Configures a WebView with JavaScript and DOM storage on at construction, exposes a few settings
 * through setters, and forwards each scroll change to one optional listener.
 */
package com.norveza.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.norveza.browser.listener.WebScrollChangedListener;

/**
 * The app's WebView, with JavaScript and DOM storage on.
 */
public class SqWebView extends WebView {

    /**
     * At most one listener; setting another replaces it, and null stops forwarding.
     */
    private WebScrollChangedListener mScrollChangedListener;

    public SqWebView(Context context) {
        this(context, null);
    }

    public SqWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }

    /** A fast load shows the page's text first: network images wait until the page has finished. */
    public void setFastLoadPage(boolean fast) {
        // Blocked images load once the flag is cleared, which SqBrowserView.pageFinished does
        // after each load it handles.
        getSettings().setBlockNetworkImage(fast);
    }

    public boolean getJavaScriptEnabled() {
        return getSettings().getJavaScriptEnabled();
    }

    public String getUserAgent() {
        return getSettings().getUserAgentString();
    }

    public void setUserAgent(String userAgent) {
        getSettings().setUserAgentString(userAgent);
    }

    public void setTextZoom(int textZoom) {
        getSettings().setTextZoom(textZoom);
    }

    public void setWebScrollChangedListener(WebScrollChangedListener listener) {
        mScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The WebView's own scroll handling runs first; the listener then gets this view with the
        // new and old offsets.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollChangedListener != null) {
            mScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
