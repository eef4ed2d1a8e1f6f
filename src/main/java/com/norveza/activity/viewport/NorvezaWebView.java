/*
 * Adds pull-to-reload to a WebView. onTouchEvent records where each touch went down. On release,
 * it reloads if the page is at its top and the finger moved down far enough. mRefreshing is set
 * when that reload starts and is cleared only by the wrapper client installed through
 * setWebViewClient, whose onPageFinished then tells the load-state listener. Until a page finishes
 * through that wrapper, further pulls are ignored.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web view that reloads when it is pulled down from its top, telling its load-state
 * listener when the reload starts and when the page has finished.
 */
public class NorvezaWebView extends WebView {

    /** Share of the screen height that a pull must cover to reload. */
    private static final float PULL_SHARE = 0.15f;

    private WebLoadStateListener mLoadStateListener;
    private float mDownY;
    /**
     * True from a triggered reload until the wrapped client's next onPageFinished; while true, no
     * new pull reload can start.
     */
    private boolean mRefreshing;

    public NorvezaWebView(Context context) {
        super(context);
    }

    public NorvezaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadStateListener(WebLoadStateListener listener) {
        mLoadStateListener = listener;
    }

    /** The client gets every page event; a finished reload is also told to the listener. */
    @Override
    public void setWebViewClient(final WebViewClient client) {
        // The caller's client is held by the wrapper. Events not overridden here get
        // WebViewClient's default handling, not the caller's client's.
        super.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return client.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return client.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                client.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                client.onPageFinished(view, url);
                // Any page that finishes while the flag is set ends the reload, whichever URL it
                // is.
                if (mRefreshing) {
                    mRefreshing = false;
                    if (mLoadStateListener != null) {
                        mLoadStateListener.refreshFinished(url);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                client.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A positive value means the finger moved down. On a 2000-pixel-high display the
                // threshold is 2000 × 0.15 = 300 px, so a release 301 px below the down point,
                // with scrollY at 0, reloads.
                float pulled = event.getY() - mDownY;
                if (!mRefreshing && getScrollY() == 0
                        && pulled > getResources().getDisplayMetrics().heightPixels * PULL_SHARE) {
                    mRefreshing = true;
                    if (mLoadStateListener != null) {
                        mLoadStateListener.refreshTriggered();
                    }
                    reload();
                }
                break;
            default:
                break;
        }
        // Every event still goes to WebView's own handling, so a pull also scrolls or taps as
        // usual.
        return super.onTouchEvent(event);
    }
}
