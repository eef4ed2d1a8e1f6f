/*
 * Hosts an SqWebView under optional loading and error views and turns the WebView's client
 * callbacks into listener events. With no listener, each event runs the public default handler.
 * Once any listener is added, events reach only the listeners, so the screen changes only when
 * they call overrideUrlLoading, pageStarted, pageFinished or receivedError themselves. pageStarted
 * posts a main-thread timeout that pageFinished and destroy cancel. mHasError links the steps:
 * receivedError or the timeout sets it, pageStarted clears it, and pageFinished reports success
 * only while it is clear.
 */
package com.norveza.browser.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.norveza.android.ui.NetworkErrorView;
import com.norveza.android.ui.dialog.LoadingView;
import com.norveza.browser.listener.WebScrollChangedListener;
import com.norveza.browser.util.JsUrlBuilder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's browser view: an SqWebView with a loading view and a network error view over it. Page
 * events go to the added load-state listeners, which call back the default handling
 * (overrideUrlLoading, pageStarted, pageFinished, receivedError) as they choose; with no listener the
 * view handles them itself. A page that does not finish within LOAD_TIMEOUT_MILLIS counts as failed.
 */
public class SqBrowserView extends FrameLayout {

    /** Page events of the browser view. */
    public interface WebLoadStateListener {
        /**
         * Gets every navigation the WebView asks about. The view always blocks it, so nothing
         * loads unless the listener loads the URL, for example through overrideUrlLoading.
         */
        void shouldOverrideUrlLoading(View view, String url);

        void onPageStarted(View view, String url, Bitmap favicon);

        void onPageFinished(View view, String url);

        void onReceivedError(View view, int errorCode, String description, String failingUrl);

        void onReceivedTitle(View view, String title);

        void onProgressChanged(View view, int newProgress);

        void onWebLoadSuccess();

        void onWebLoadError();
    }

    /** File picking asked for by a page's file input. */
    public interface OnFileChooserListener {
        void onFileChooser(ValueCallback<Uri> callback, String acceptType);

        /**
         * Receives the picker request of a page's file input; the callback is the listener's to
         * answer from here on.
         */
        void onShowFileChooser(ValueCallback<Uri[]> callback);
    }

    /** Core type of the system WebView (other cores had their own numbers). */
    public static final int CORE_TYPE_SYSTEM = 0;

    /**
     * 20000 ms, so a load with no pageFinished within 20 s counts as failed.
     */
    static final long LOAD_TIMEOUT_MILLIS = 20000;

    private final SqWebView mWebView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a listener may add listeners during dispatch; each loop walks the list as
     * it was when the loop began.
     */
    private final List<WebLoadStateListener> mListeners = new CopyOnWriteArrayList<>();
    private OnFileChooserListener mFileChooserListener;
    private LoadingView mLoadingView;
    private NetworkErrorView mNetworkErrorView;
    /**
     * The last page URL given to loadUrl or setUrl; a retry reloads it and getUrl falls back to
     * it.
     */
    private String mUrl;
    /**
     * True once the current load failed; pageStarted clears it.
     */
    private boolean mHasError;
    private boolean mLoadUrlByMyself;

    /**
     * Fires LOAD_TIMEOUT_MILLIS after pageStarted unless pageFinished, a later pageStarted or
     * destroy removes it first. It doesn't stop the WebView's loading, so it sets the error flag
     * first: a pageFinished arriving late then leaves the error view up instead of reporting
     * success. Unlike the page events, it changes the views even when listeners exist.
     */
    private final Runnable mTimeoutTask = new Runnable() {
        @Override
        public void run() {
            receivedError();
            dismissLoadingView();
            showNetErrorView();
            for (WebLoadStateListener listener : mListeners) {
                listener.onWebLoadError();
            }
        }
    };

    public SqBrowserView(Context context) {
        this(context, null);
    }

    public SqBrowserView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SqBrowserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mWebView = new SqWebView(context);
        // Added first, so views added later (loading, error) draw over it in the frame.
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (mListeners.isEmpty()) {
                    overrideUrlLoading(view, url);
                }
                for (WebLoadStateListener listener : mListeners) {
                    listener.shouldOverrideUrlLoading(view, url);
                }
                // True on every path, so the WebView never follows a link by itself; with
                // listeners that don't load the URL, a tap does nothing.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (mListeners.isEmpty()) {
                    pageStarted(view, url, favicon);
                }
                for (WebLoadStateListener listener : mListeners) {
                    listener.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mListeners.isEmpty()) {
                    pageFinished(view, url);
                }
                for (WebLoadStateListener listener : mListeners) {
                    listener.onPageFinished(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failures of subresources such as images or scripts are ignored; only the page
                // itself counts.
                if (!request.isForMainFrame()) {
                    return;
                }
                if (mListeners.isEmpty()) {
                    // Default failure handling flags the error and swaps the loading view for the
                    // error view. It doesn't remove the pending timeout; pageFinished does that.
                    receivedError();
                    dismissLoadingView();
                    showNetErrorView();
                }
                String failingUrl = request.getUrl().toString();
                for (WebLoadStateListener listener : mListeners) {
                    listener.onReceivedError(view, error.getErrorCode(), String.valueOf(error.getDescription()), failingUrl);
                }
            }
        });
        // Title and progress have no default handling; they reach only the listeners.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                for (WebLoadStateListener listener : mListeners) {
                    listener.onReceivedTitle(view, title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                for (WebLoadStateListener listener : mListeners) {
                    listener.onProgressChanged(view, newProgress);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // Returning false tells the WebView the chooser isn't handled, so the file input
                // gets no picker and the callback goes unused.
                if (mFileChooserListener == null) {
                    return false;
                }
                mFileChooserListener.onShowFileChooser(callback);
                return true;
            }
        });
    }

    public SqWebView getWebView() {
        return mWebView;
    }

    public void addWebLoadStateListener(WebLoadStateListener listener) {
        mListeners.add(listener);
    }

    public void setOnDownloadListener(DownloadListener listener) {
        mWebView.setDownloadListener(listener);
    }

    public void setOnFileChooserListener(OnFileChooserListener listener) {
        mFileChooserListener = listener;
    }

    /**
     * Replaces any earlier loading view; the new one is added hidden and on top of the children
     * already there.
     */
    public void setLoadingView(LoadingView loadingView) {
        if (mLoadingView != null) {
            removeView(mLoadingView);
        }
        mLoadingView = loadingView;
        loadingView.setVisibility(GONE);
        addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setNetworkErrorView(NetworkErrorView errorView) {
        if (mNetworkErrorView != null) {
            removeView(mNetworkErrorView);
        }
        mNetworkErrorView = errorView;
        errorView.setVisibility(GONE);
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public NetworkErrorView getNetworkErrorView() {
        return mNetworkErrorView;
    }

    public void showLoadingView() {
        if (mLoadingView != null) {
            mLoadingView.show();
        }
    }

    public void dismissLoadingView() {
        if (mLoadingView != null) {
            mLoadingView.dismiss();
        }
    }

    public boolean isLoadingViewShown() {
        return mLoadingView != null && mLoadingView.getVisibility() == VISIBLE;
    }

    public void showNetErrorView() {
        NetworkErrorView errorView = getNetworkErrorView();
        if (errorView != null) {
            errorView.show();
        }
    }

    public void dismissNetErrorView() {
        NetworkErrorView errorView = getNetworkErrorView();
        if (errorView != null) {
            errorView.dismiss();
        }
    }

    public boolean isNetErrorViewShown() {
        NetworkErrorView errorView = getNetworkErrorView();
        return errorView != null && errorView.getVisibility() == VISIBLE;
    }

    /** The URL that a retry loads again. */
    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        // Prefers the WebView's current URL. Before it has one, this returns the last URL given to
        // loadUrl or setUrl, which may be null.
        String url = mWebView.getUrl();
        return url != null ? url : mUrl;
    }

    public void loadUrl(String url) {
        loadUrl(url, true);
    }

    /** Loads a page (from the cache where allowed) or runs a "javascript:" URL in the current page. */
    public void loadUrl(String url, boolean useCache) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Scripts run in the current page and leave mUrl, the flag and the cache mode alone, so a
        // retry reloads the page, not the script.
        if (url.startsWith(JsUrlBuilder.JS_PREFIX)) {
            mWebView.loadUrl(url);
            return;
        }
        mUrl = url;
        mLoadUrlByMyself = true;
        // The cache mode stays on the settings for every later load, links included, until the
        // next loadUrl sets it again.
        mWebView.getSettings().setCacheMode(useCache ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
        mWebView.loadUrl(url);
    }

    /** The page being loaded was asked for by the app, not by a link in a page. */
    public boolean isLoadUrlByMyshelf() {
        return mLoadUrlByMyself;
    }

    public void resetisLoadUrlByMyshelf() {
        mLoadUrlByMyself = false;
    }

    // The default handling of page events.

    public void overrideUrlLoading(View view, String url) {
        // A link-driven load clears the flag but leaves mUrl, so a retry returns to the last URL
        // the app loaded, not the link.
        mLoadUrlByMyself = false;
        mWebView.loadUrl(url);
    }

    public void pageStarted(View view, String url, Bitmap favicon) {
        // A new load starts without the previous failure.
        clearViewStatus();
        showLoadingView();
        // Removing before posting keeps at most one pending timeout, even when pages start back to
        // back.
        removeTimeoutMessages();
        mHandler.postDelayed(mTimeoutTask, LOAD_TIMEOUT_MILLIS);
    }

    public void pageFinished(View view, String url) {
        removeTimeoutMessages();
        // Unblocks images that setFastLoadPage held back. It runs before the error check, so it
        // happens on failed loads too.
        mWebView.getSettings().setBlockNetworkImage(false);
        // A flagged failure ends here: the web view stays as it is, no success is sent and the
        // error view stays up.
        if (mHasError) {
            return;
        }
        mWebView.setVisibility(VISIBLE);
        for (WebLoadStateListener listener : mListeners) {
            listener.onWebLoadSuccess();
        }
        // Views are dismissed by default only when no one listens; listeners do it in
        // onWebLoadSuccess as they choose.
        if (mListeners.isEmpty()) {
            dismissLoadingView();
            dismissNetErrorView();
        }
    }

    /** The page failed: the coming pageFinished does not count as a success. */
    public void receivedError() {
        mHasError = true;
    }

    public void clearViewStatus() {
        mHasError = false;
    }

    public void removeTimeoutMessages() {
        mHandler.removeCallbacks(mTimeoutTask);
    }

    /** Loads the last page again, behind the loading view. */
    public void onRetryClicked() {
        // Error view off, loading view on, web view visible, then the load, so the loading view
        // covers the page until pageFinished or the listeners dismiss it.
        dismissNetErrorView();
        showLoadingView();
        mWebView.setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(mUrl)) {
            // useCache false sets LOAD_NO_CACHE, which stays in force for later loads until
            // loadUrl is called with true.
            loadUrl(mUrl, false);
        } else {
            mWebView.reload();
        }
    }

    public int getCurrentViewCoreType() {
        return CORE_TYPE_SYSTEM;
    }

    public void setOnLongClickEnable(final boolean enable) {
        mWebView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consuming the long click keeps the WebView from starting text selection.
                return !enable;
            }
        });
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enabled) {
        super.setVerticalScrollBarEnabled(enabled);
        // mWebView is still null if this runs while the superclass constructor is running.
        if (mWebView != null) {
            mWebView.setVerticalScrollBarEnabled(enabled);
        }
    }

    public void setWebScrollChangedListener(WebScrollChangedListener listener) {
        mWebView.setWebScrollChangedListener(listener);
    }

    public void addJavascriptInterface(Object object, String name) {
        mWebView.addJavascriptInterface(object, name);
    }

    public void removeJavascriptInterface(String name) {
        mWebView.removeJavascriptInterface(name);
    }

    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    public boolean canGoForward() {
        return mWebView.canGoForward();
    }

    /** Steps back in the page history; false when there is none. */
    public boolean goBack() {
        if (!mWebView.canGoBack()) {
            return false;
        }
        mWebView.goBack();
        return true;
    }

    public void goForward() {
        mWebView.goForward();
    }

    public void clearHistory() {
        mWebView.clearHistory();
    }

    public void clearCache(boolean includeDiskFiles) {
        mWebView.clearCache(includeDiskFiles);
    }

    public void destroy() {
        // Cancels the timeout first so it can't run against the destroyed WebView, then drops the
        // listeners so late callbacks reach none; the view is unusable afterwards.
        removeTimeoutMessages();
        mListeners.clear();
        mWebView.destroy();
    }
}
