/*
 * Shows a web page in a WebView under a title bar, switching between loading, error and page
 * views. onCreate sets the layout, builds the URL helper and runs initViews, handleIntent and
 * initWebView in that order. handleIntent takes the title and URL from the launch extras, and
 * initWebView sets up JavaScript, a script bridge, download handling and page callbacks before
 * loading the URL. The page callbacks and the bridge drive the loading and error views through
 * three helpers that post to the UI thread. A launch extra "push_action" equal to "open" makes
 * back navigation start MainActivity before this screen finishes.
 */
package com.norveza.activity;

import com.norveza.android.app.ActivityNavigator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;

import com.norveza.activity.viewport.CommonTitle;
import com.norveza.common.RetryManager;
import com.norveza.common.SearchUrlBuilder;
import com.norveza.common.utils.JsonUtils;
import com.norveza.common.utils.LogUtil;
import com.norveza.common.utils.SignUtil;
import com.norveza.common.utils.ToastUtil;
import com.norveza.controllerpad.R;
import com.norveza.statistics.PageStatistics;
import com.norveza.interfaces.web.NorvezaWebJsBaseInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 适用于通用webview的activity
 */
public class WebCommonActivity extends ActivityBase
        implements View.OnClickListener {

    /**
     * Extra keys written by launch and launchWithTransition and read back in handleIntent.
     */
    public static final String EXTRA_PAGE_TITLE = "pageTitle";
    public static final String EXTRA_TARGET_URL = "targetUrl";
    WebView webView;
    View loadingView;
    View errorView;
    private CommonTitle title;
    /**
     * Set in handleIntent to the result of urlHelper.buildUrl; initWebView and onActivityResult
     * load this value.
     */
    String targetUrl;
    protected SearchUrlBuilder urlHelper;
    private final String logTag = "WebCommonActivity";
    /**
     * Defaults to true and is changed only through enable and disable.
     */
    private boolean enabled = true;

    /**
     * Both launchers pack the same two extras and differ only in which ActivityNavigator start
     * method they call.
     */
    public static void launch(Activity originalActivity, String pageTitle, String targetUrl) {
        Intent intent = new Intent(originalActivity, WebCommonActivity.class);
        intent.putExtra(EXTRA_PAGE_TITLE, pageTitle);
        intent.putExtra(EXTRA_TARGET_URL, targetUrl);
        ActivityNavigator.getInstance().startActivity(intent, originalActivity);
    }

    public static void launchWithTransition(Activity originalActivity, String pageTitle,
            String targetUrl) {
        Intent intent = new Intent(originalActivity, WebCommonActivity.class);
        intent.putExtra(EXTRA_PAGE_TITLE, pageTitle);
        intent.putExtra(EXTRA_TARGET_URL, targetUrl);
        ActivityNavigator.getInstance().startActivityWithTransition(intent, originalActivity);
    }

    /**
     * Both request hooks do nothing here; the loading and error views are switched by the WebView
     * client and the script bridge instead.
     */
    @Override
    public void onRequestStart() {
    }


    @Override
    public void onRequestEnd() {
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @param newTitle 为空时不修改标题
     */
    private void setTitle(String newTitle) {
        // TextUtils.isEmpty treats null and "" alike, so a launch without a title keeps the title
        // already shown.
        if (!TextUtils.isEmpty(newTitle)) {
            title.setTitle(newTitle);
        }
    }


    /**
     * Always returns an empty string. It needs urlHelper and the title view to exist first, which
     * is why onCreate calls it after both are set up.
     */
    private String handleIntent() {
        String result = "";
        Intent intent = getIntent();
        if (intent != null) {
            String pageTitle = intent.getStringExtra(EXTRA_PAGE_TITLE);
            targetUrl = intent.getStringExtra(EXTRA_TARGET_URL);
            targetUrl = urlHelper.buildUrl(targetUrl);
            setTitle(pageTitle);
        }
        // A "push_action" of "open" records a page statistics event for this screen.
        String action = intent.getStringExtra("push_action");
        if ("open".equals(action)) {
            PageStatistics.onEvent(WebCommonActivity.this,"");
        }
        return result;
    }

    /**
     * Must run before any view helper or handleIntent; the title's left button and the retry
     * button both report to onClick.
     */
    private void initViews() {
        webView = (WebView) findViewById(R.id.webcommon_webview);
        errorView = findViewById(R.id.include_error);
        loadingView = findViewById(R.id.include_loading);
        title = (CommonTitle) findViewById(R.id.title);
        title.setLeftClickListener(this);
        findViewById(R.id.retry).setOnClickListener(this);
    }

    /**
     * Posted through runOnUiThread because bridge methods can be called off the UI thread. Each of
     * the three helpers sets both views, so at most one state shows.
     */
    final void showLoading() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                errorView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
            }
        });
    }

    final void showError() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                errorView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    private void hideLoading() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                errorView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * On a retry click the whole WebView setup is rebuilt, re-adding the bridge and clients and
     * loading targetUrl again, rather than just reloading.
     */
    private void retryLoad() {
        RetryManager.getInstance().retry(this, new RetryManager.OnRetryListener() {
            @Override
            public void onRetryClick() {
                initWebView();
            }
        });
    }

    private void initWebView() {
        // JavaScript must be on for page script to reach the bridge registered under
        // NorvezaWebJsBaseInterface.JS_OBJECT.
        webView.getSettings().setJavaScriptEnabled(true);
        final NorvezaWebJavaScript jsInterface = new NorvezaWebJavaScript();
        webView.addJavascriptInterface(jsInterface, NorvezaWebJsBaseInterface.JS_OBJECT);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        // Downloads are not handled in the WebView; the URL goes out as an ACTION_VIEW intent for
        // another app to open.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                    String mimetype, long contentLength) {
                Intent intent = new Intent();
                intent.setData(Uri.parse(url));
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            // Tells the bridge which page URL is loading before the loading view is shown.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                jsInterface.setPageUrl(url);
                showLoading();
            }

            public void onPageFinished(WebView view, String url) {
                hideLoading();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Shows the error view, which holds the retry button handled in onClick.
                showError();
            }
        });

        webView.setWebChromeClient(new WebChromeClient());
        // Shows the loading view right away, before onPageStarted fires for the first load.
        showLoading();
        webView.loadUrl(targetUrl);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With RESULT_OK and request code 100 or 101 the target URL is reloaded; any other code or
        // result, including a cancel, closes this screen.
        if (resultCode == Activity.RESULT_OK && (requestCode == 100 || requestCode == 101)) {
            if (webView != null) {
                webView.loadUrl(targetUrl);
            }
        } else {
            ActivityNavigator.getInstance().finishActivity(this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                // When launched from a push with "open", MainActivity is started with
                // from_activity "first_pager" before this screen finishes; otherwise the screen
                // just finishes.
                String action = getIntent().getStringExtra("push_action");
                if ("open".equals(action)) {
                    Intent intent = new Intent(this,MainActivity.class);
                    intent.putExtra("from_activity","first_pager");
                    startActivity(intent);
                    ActivityNavigator.getInstance().finishActivity(this);
                }else{
                    ActivityNavigator.getInstance().finishActivity(this);
                }
                break;
            case R.id.retry:
                retryLoad();
                break;
            default:
                break;

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_webcommon);
        // SignUtil.shouldExit or a null WebViewDatabase each ask the navigator to finish this
        // screen; the latter also clears the cache of a new WebView first.
        if(SignUtil.shouldExit(this)){
            ActivityNavigator.getInstance().finishActivity(this);
        }
        if (WebViewDatabase.getInstance(this) == null) {
            new WebView(this).clearCache(true);
            ActivityNavigator.getInstance().finishActivity(this);
        }
        // urlHelper must exist before handleIntent, and initViews must run before both
        // handleIntent (setTitle uses the title view) and initWebView.
        urlHelper = new SearchUrlBuilder(this);
        initViews();
        handleIntent();
        initWebView();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stays true when the back key is consumed by going back in the WebView's history.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // With "open", MainActivity is started and finishing is requested, and the history
                // check below still runs.
                String action = getIntent().getStringExtra("push_action");
                if ("open".equals(action)) {
                    Intent intent = new Intent(this,MainActivity.class);
                    intent.putExtra("from_activity","first_pager");
                    startActivity(intent);
                    ActivityNavigator.getInstance().finishActivity(this);
                }
                // If the page has history, one page is popped and the key is consumed without
                // reaching the parent.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                    break;
                }
                ActivityNavigator.getInstance().finishActivity(this);
            }
            // 无法后退时关闭页面后继续交给父类处理
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }


    @Override
    protected void onStop() {
        // Halts any page still loading once the screen is no longer visible.
        if (webView != null) {
            webView.stopLoading();
        }
        super.onStop();
    }


    /**
     * The bridge object given to page script; its overrides tie the base interface to this
     * activity and its loading and error views.
     */
    public class NorvezaWebJavaScript extends NorvezaWebJsBaseInterface {

        @Override
        public Activity getActivity() {
            return WebCommonActivity.this;
        }

        @Override
        public void loadError() {
            showError();
        }

        @Override
        public void loadFinish() {
            hideLoading();
        }

        /**
         * 调用手机分享功能，参数为包含 shareUrl、imgUrl、shareTitle、shareContent 的JSON字符串
         *
         * @param value 分享数据
         * @return 发起分享返回1，否则返回0
         */
        @JavascriptInterface
        public int openAppSendShareData(String value) {
            // Logs the raw JSON string before parsing.
            LogUtil.debug(logTag, "getUserInfo() " + value);

            if (!TextUtils.isEmpty(value)) {
                try {
                    JSONObject jo = new JSONObject(value);
                    // All four fields are read through JsonUtils.getString; only shareUrl is
                    // checked below.
                    final String shareUrl = JsonUtils.getString(jo, "shareUrl");
                    final String imgUrl = JsonUtils.getString(jo, "imgUrl");
                    final String shareTitle = JsonUtils.getString(jo, "shareTitle");
                    final String shareContent = JsonUtils.getString(jo, "shareContent");
                    LogUtil.debug(logTag, "shareUrl=" + shareUrl + ",shareTitle="
                            + shareTitle + ",shareContent=" + shareContent + ",imgUrl=" + imgUrl);
                    // For example, a value with a shareUrl schedules the share on the UI thread
                    // and returns 1 straight away, while '{"shareTitle":"a"}' shows a toast and
                    // returns 0.
                    if (!TextUtils.isEmpty(shareUrl)) {
                        WebCommonActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ShareUtils
                                        .share(WebCommonActivity.this, shareContent, shareUrl, shareTitle, imgUrl);
                            }
                        });
                        return 1;
                    } else {
                        ToastUtil.show("");
                        return 0;
                    }
                } catch (JSONException e) {
                    // Malformed JSON is caught here and falls through to the final return of 0.
                    e.printStackTrace();
                }
            } else {
                ToastUtil.show("");
            }

            return 0;
        }

        /**
         * 刷新页面
         */
        @Override
        public void refresh() {
            // isShown needs the WebView and its parents to be visible; the reload then goes
            // through retryLoad and waits for RetryManager's retry click.
            if (webView != null && webView.isShown()) {
                retryLoad();
            }
        }

    }


}
