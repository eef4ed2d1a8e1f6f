/*
 * Fragment that shows a JavaScript-enabled WebView with a loading overlay and an error panel that
 * has a retry control. onCreateView inflates the layout, then initViews looks up the views and
 * sets the web settings, and initData attaches the listeners and the JavaScript bridge; the order
 * matters because initData uses the views that initViews finds. Page code drives the overlay
 * through the bridge: loadFinish hides the loading view, loadError swaps the WebView for the error
 * panel, and refresh, like the retry control, goes through RetryManager. The loadFailed flag set
 * on error stops the back key from moving back through the WebView's history.
 */
package com.norveza.framework.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.common.RetryManager;
import com.norveza.common.utils.UrlValidator;
import com.norveza.controllerpad.R;
import com.norveza.interfaces.web.NorvezaWebJsBaseInterface;

public class BaseWebFragment extends BaseActionBarFragment
        implements View.OnClickListener
{
    public final static int TYPE_DEFAULT = 0;
    public final static int TYPE_SECONDARY = 1;
    public final static int TYPE_OTHER = 2;
    public final static String WEB_TYPE_KEY = "webtype";
    private LinearLayout errorLayout;
    private LinearLayout loadingLayout;
    private ImageView noNetImage;
    private TextView retryButton;
    private boolean refreshEnabled = true;
    private boolean loadFailed;
    private View rootView = null;
    String url;
    protected WebView webView;
    NorvezaWebJsBaseInterface jsInterface;
    
    private void showLoading()
    {
        this.loadingLayout.setVisibility(View.VISIBLE);
    }

    private void hideLoading()
    {
        this.loadingLayout.setVisibility(View.GONE);
    }

    public void disableRefresh()
    {
        this.refreshEnabled = false;
    }

    public void enableRefresh()
    {
        this.refreshEnabled = true;
    }

    public boolean getRefreshEnabled()
    {
        return this.refreshEnabled;
    }

    /**
     * Hides both the WebView and the loading overlay, so only the error panel with its no-network
     * image remains, and sets loadFailed, which handleKeyDown checks.
     */
    final void showLoadError()
    {
        errorLayout.setVisibility(View.VISIBLE);
        noNetImage.setImageResource(R.drawable.icon_wifi_loading_10);
        loadFailed = true;
        webView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    final void onRefreshRequested()
    {
        RetryManager.getInstance().request(this, new RefreshCallback(this));
    }

    /**
     * Does nothing unless the WebView exists and url passes UrlValidator; otherwise it stops any
     * current load, clears the view, hides the error panel, re-enables refresh and loads url
     * again.
     */
    final void reloadPage()
    {
        if ((this.webView != null) && (UrlValidator.isValid(this.url)))
        {
            this.webView.stopLoading();
            this.webView.clearView();
            errorLayout.setVisibility(View.GONE);
            this.webView.setVisibility(View.VISIBLE);
            enableRefresh();
            this.webView.loadUrl(this.url);
        }
    }

    protected void initData()
    {
        retryButton.setOnClickListener(this);
        // The bridge is exposed to page scripts under JS_OBJECT, and the web client, chrome
        // client, download and long-press handlers each receive this fragment.
        jsInterface = new WebJsInterface<BaseWebFragment>(this);
        webView.addJavascriptInterface(jsInterface, NorvezaWebJsBaseInterface.JS_OBJECT);
        webView.setDownloadListener(new WebDownloadListener(this));
        webView.setWebViewClient(new WebPageClient(this));
        webView.setWebChromeClient(new WebChromeClientImpl(this));
        webView.setOnLongClickListener(new WebLongClickListener(this));
    }

    protected void initViews(View view)
    {
        webView = ((WebView)view.findViewById(R.id.webview));
        loadingLayout = ((LinearLayout)view.findViewById(R.id.include_loading_lay));
        noNetImage = ((ImageView)view.findViewById(R.id.nonet_image));
        errorLayout = ((LinearLayout)view.findViewById(R.id.include_error_lay));
        this.retryButton = ((TextView)view.findViewById(R.id.retry));
        this.webView.setVisibility(View.VISIBLE);
        WebSettings webSettings = this.webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.retry:
                // A tap on retry is handed to RetryManager with a callback rather than reloading
                // the page directly.
                RetryManager.getInstance().request(BaseWebFragment.this, new RetryClickCallback(BaseWebFragment.this));
                break;
            default:
                break;
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = super.inflateLayout(inflater, container, savedInstanceState, R.layout.all_webview);
        initViews(rootView);
        initData();
        return rootView;
    }

    // Always consumes the key; goes back in the page history only while the page has not failed
    public boolean handleKeyDown(int keyCode, KeyEvent event)
    {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.webView.canGoBack()))
        {
            if (!loadFailed)
                this.webView.goBack();
        }
        return true;
    }

    /**
     * Static, so it reaches the fragment only through this field.
     */
    private static final class WebJsInterface<T extends BaseWebFragment> 
        extends NorvezaWebJsBaseInterface
    {
        private T fragment;

        public WebJsInterface(T fragment)
        {
            this.fragment = fragment;
        }

        public Activity getActivity()
        {
            return this.fragment.getActivity();
        }

        public void loadError()
        {
            ((BaseWebFragment)this.fragment).showLoadError();
        }

        /**
         * The cast lets the call reach hideLoading, which is private and so is not a member of the
         * type variable T.
         */
        public void loadFinish()
        {
            ((BaseWebFragment)this.fragment).hideLoading();
        }

        public void refresh()
        {
            ((BaseWebFragment)this.fragment).onRefreshRequested();
        }
    }
}
