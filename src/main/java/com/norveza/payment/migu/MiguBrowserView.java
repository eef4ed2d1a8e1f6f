/*
 * Browser view that installs a default loading view and a network-error view, and hands three
 * decisions to an optional MiguPageCheckListener: whether to consume a URL, which URL a retry
 * reloads, and what to do after a page finishes. With no listener set, every overridden URL is
 * loaded with the loading view shown, and a retry behaves as in SqBrowserView.
 */
package com.norveza.payment.migu;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.norveza.android.ui.NetworkErrorView;
import com.norveza.android.ui.dialog.LoadingView;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.browser.view.SqBrowserView;

public class MiguBrowserView extends SqBrowserView {

    /**
     * Kept in a field so getNetworkErrorView returns the same instance that init registered and
     * wired for retry.
     */
    private NetworkErrorView mNetworkErrorView;

    private MiguPageCheckListener pageCheckListener;

    public MiguBrowserView(Context context) {
        super(context);
        init(context);
    }

    public MiguBrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MiguBrowserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all three constructors so every instance gets the same loading view, error view
     * and retry wiring.
     */
    private void init(Context context) {
        LoadingView loadingView = new LoadingView(context);
        loadingView.setDefaultStyle();
        setLoadingView(loadingView);
        mNetworkErrorView = new NetworkErrorView(context);
        setNetworkErrorView(mNetworkErrorView);
        mNetworkErrorView.setRetryClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetryClicked();
            }
        });
    }

    public void setMiguPageCheckListener(MiguPageCheckListener listener) {
        pageCheckListener = listener;
    }

    @Override
    public void overrideUrlLoading(View webView, String url) {
        LogUtils.error("MiguBrowserView", "overrideUrlLoading: " + url);
        // The listener returns true to consume the URL; only unconsumed URLs show the loading view
        // and are loaded here.
        if (pageCheckListener == null || !pageCheckListener.interceptUrl(webView,
                url)) {
            showLoadingView();
            getWebView().loadUrl(url);
        }
    }

    @Override
    public void onRetryClicked() {
        // Before the inherited retry runs, the URL is replaced with the listener's home URL so a
        // retry reloads that page rather than the failed one; a null or empty home URL leaves the
        // current URL as is.
        String homeUrl = pageCheckListener == null ? null : pageCheckListener
                .getHomeUrl();
        if (!TextUtils.isEmpty(homeUrl)) {
            setUrl(homeUrl);
        }
        super.onRetryClicked();
    }

    @Override
    public void pageFinished(View webView, String url) {
        // The inherited finish handling runs first, then the listener sees the finished page.
        super.pageFinished(webView, url);
        if (pageCheckListener != null) {
            pageCheckListener.pageFinished(webView, url);
        }
    }

    @Override
    public NetworkErrorView getNetworkErrorView() {
        return mNetworkErrorView;
    }
}
