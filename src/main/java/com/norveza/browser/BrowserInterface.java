/*
 * Sets out what a browser page must handle and provide. By extending the web-load, download and
 * file-chooser listeners, it receives page-load events, download starts and file-chooser requests,
 * and adds hooks for intercepted requests, scrolling, pull to refresh, retry and the default
 * script object. The remaining methods are commands: showing the loading or network-error view,
 * adding script interfaces, filling the header and footer containers, stepping through history,
 * and loading URLs or scripts.
 */
package com.norveza.browser;

import android.view.View;
import android.webkit.DownloadListener;
import android.widget.FrameLayout;

import com.norveza.android.ui.pullrefresh.PullToRefreshBase;
import com.norveza.browser.data.WebResourceResult;
import com.norveza.browser.jsapi.SqWebJsApiBase;
import com.norveza.browser.view.SqBrowserView;
import com.norveza.ui.pullrefresh.NorvezaPullToRefreshWebView;

/**
 * What a browser page offers and hears: its page events, its views (header, footer, pull to
 * refresh) and its loads. A screen that hands one to the page hears the same events first.
 */
public interface BrowserInterface extends SqBrowserView.WebLoadStateListener, DownloadListener,
        SqBrowserView.OnFileChooserListener {

    WebResourceResult shouldInterceptRequest(View view, String url);

    void onWebScrollChanged(View view, int scrollX, int scrollY);

    /**
     * The refresh view is typed to SqBrowserView, the view that pull to refresh wraps.
     */
    void onPullToRefresh(PullToRefreshBase<SqBrowserView> refreshView);

    void onRetryClicked();

    SqWebJsApiBase createDefaultJsObject();

    boolean canLongClick();

    void setPullToRefreshText(String text);

    void setPullRefreshResult(boolean state, String tip);

    void setVerticalScrollBarEnabled(boolean value);

    void showLoadingView();

    void showNetErrorView();

    void addJavascriptInterface(Object object, String name);

    void setCanLongClick(boolean canLongClick);

    void setPullToRefreshEnable(boolean enable);

    void setOnRefreshListener(PullToRefreshBase.OnRefreshListener<SqBrowserView> listener);

    void setOnPullRefreshStateChangedListener(NorvezaPullToRefreshWebView.PullRefreshStateListener listener);

    void addHeaderView(View view);

    void addFooterView(View view);

    void setFooterViewTopShadowVisible(boolean isShow);

    /**
     * Returns the container itself, so views can be put in directly, besides the single
     * addHeaderView call.
     */
    FrameLayout getHeaderViewContainer();

    FrameLayout getFooterViewContainer();

    /**
     * A caller checks canGoBack before goBack.
     */
    boolean canGoBack();

    boolean canGoForward();

    void goBack();

    void goForward();

    SqBrowserView getBrowserView();

    void loadUrl(String url);

    void loadJavascriptUrl(String url);

    void loadJavascriptUrl(String url, String autoJsCallbackName);

    String getCurrentUrl();
}
