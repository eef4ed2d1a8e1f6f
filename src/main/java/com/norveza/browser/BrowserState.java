/*
 * Hosts a web page screen: it owns a browser view inside a pull-to-refresh wrapper, receives the
 * view's page, error, scroll, download and file-chooser callbacks, and then forwards most of them
 * to an optional BrowserInterface delegate. createView runs init once the layout has been inflated
 * and set as content. init wires the child views, applies web settings, registers the default
 * JavaScript object and applies the pull-to-refresh flag. Page scripts reach the app through a
 * JavaScript object that shares one JsServiceDispatcher. Event-bus events, share results and
 * action bar menu clicks are sent back to the page as JavaScript callbacks or protocol URLs.
 * mCurrentUrl, mShareData and the lazily built menu items are shared state that later calls read.
 */
package com.norveza.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norveza.activity.ActionBarActivity;
import com.norveza.activity.ActionBarState;
import com.norveza.activity.MainActivity;
import com.norveza.android.AndroidConfig;
import com.norveza.android.INoProguard;
import com.norveza.android.app.ActionBar;
import com.norveza.android.ui.NetworkErrorView;
import com.norveza.android.ui.dialog.LoadingView;
import com.norveza.android.ui.menu.ActionMenuItem;
import com.norveza.android.ui.pullrefresh.PullToRefreshBase;
import com.norveza.android.utils.event.EventBus;
import com.norveza.android.utils.event.Subscribe;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.ExceptionReporter;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.browser.data.WebResourceResult;
import com.norveza.browser.error.ErrorTextBuilder;
import com.norveza.browser.listener.WebScrollChangedListener;
import com.norveza.browser.util.JsUrlBuilder;
import com.norveza.common.utils.UrlValidator;
import com.norveza.browser.utils.WebRequestInterceptor;
import com.norveza.browser.jsapi.JsServiceDispatcher;
import com.norveza.browser.jsapi.SqWebJsApiBase;
import com.norveza.browser.jsapi.business.JsUIBusiness;
import com.norveza.browser.view.SqBrowserView;
import com.norveza.common.UrlDealer;
import com.norveza.common.utils.JsonUtils;
import com.norveza.controller.main.R;
import com.norveza.controller.share.PlatformConfig;
import com.norveza.controller.share.callback.ShareCallback;
import com.norveza.developer.DebugUtils;
import com.norveza.developer.DeveloperSettings;
import com.norveza.download.core.DownApkManager;
import com.norveza.payment.monthly.MonthlyPayEvent;
import com.norveza.security.SecurityUtils;
import com.norveza.service.share.ShareAgent;
import com.norveza.ui.pullrefresh.NorvezaPullToRefreshWebView;
import com.norveza.writer.collection.CollectionWebPresenter;
import com.norveza.writer.edit.WriterEditActivity;
import com.norveza.events.NewGuideGiftEvent;
import com.norveza.events.RefreshBrowserEvent;
import com.norveza.events.UserInfoChangedEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 浏览器状态，实现浏览器处理逻辑，将事件都分发到这里来处理
 */
public class BrowserState extends ActionBarState implements
        INoProguard, NetworkErrorView.ErrorLogUploadListener, BrowserInterface {

    /**
     * Item ids for the action bar menu. onOptionsMenuItemSelected switches on these ids.
     * addActionbarMenu creates 800 to 803 and 805, and controlShareMenu creates 804.
     */
    public static final int MENU_ID_BOOKSHELF = 800;
    public static final int MENU_ID_BOOKCITY = 801;
    public static final int MENU_ID_SEARCH = 802;
    public static final int MENU_ID_WRITE = 803;
    public static final int MENU_ID_SHARE = 804;
    public static final int MENU_ID_COLLECTION = 805;

    /**
     * The same literal is also used as the log tag inside doDownload.
     */
    private static final String TAG = "BrowserConfig";
    /**
     * Gates the invalid-URL toast and the URL logs in loadUrl, and the error log in doDownload.
     */
    private static final boolean DEBUG = BrowserConfig.DEBUG;

    /**
     * 完成下拉刷新前的延迟
     * 模仿刷新效果
     */
    private static final int DELAY_DURATION = 1000;

    /**
     * 浏览器调试信息弹层
     */
    private ViewStub mBrowserViewStubText;
    /**
     * Stays null until the first debug append inflates the stub and looks up the text view.
     */
    private TextView mBrowserViewStubTextView;

    /**
     * 浏览器主控件
     */
    private SqBrowserView mBrowserView;
    /**
     * 下拉刷新组件
     */
    private NorvezaPullToRefreshWebView mPullToRefreshWebView;
    /**
     * 网络错误组件
     */
    private NetworkErrorView mNetworkErrorView;
    /**
     * 顶部自定义View容器
     */
    private FrameLayout mHeaderViewContainer;
    /**
     * 底部View容器
     */
    private FrameLayout mFooterViewContainer;

    /**
     * 将要显示的Url，其值等于当前加载的Url
     */
    private String mCurrentUrl;

    /**
     * 默认的JSAPI对象
     */
    private SqWebJsApiBase mBrowserWebJsApi;

    /**
     * 临时变量，用于分享后回调处理
     */
    private ShareData mShareData;

    /**
     * 右上角分享按钮
     */
    private ActionMenuItem mShareMenuItem;

    /**
     * 浏览器的JS调用管理器
     */
    private JsServiceDispatcher mJSManager;

    /**
     * When false, onOptionsMenuItemSelected returns right after the superclass call, so neither
     * the page jump URL nor the built-in menu actions run.
     */
    private boolean isBrowserOptionsClickerEnabled = true;
    //浏览器自定义回调
    private BrowserInterface mBrowserInterface;


    /**
     * mGoBackEnable 页面能否回退，默认可以
     */
    private boolean mGoBackEnable = true;

    /**
     * 浏览器是否支持着下拉刷新
     */
    private boolean mPullToRefreshEnable = false;
    /**
     * An outside listener told about pull-down refreshes, in addition to the delegate's
     * onPullToRefresh.
     */
    private PullToRefreshBase.OnRefreshListener<SqBrowserView> mOnRefreshListener;
    /**
     * An outside listener for the throttled pull fraction and the pull state changes. Three of its
     * four calls are made only while pull-to-refresh is enabled.
     */
    private NorvezaPullToRefreshWebView.PullRefreshStateListener mOnPullRefreshStateChanged;
    /**
     * The last pull fraction passed on. The onPull throttle measures new fractions against it.
     */
    private float mLastMoveScale = 0;

    /**
     * Built in init, so shouldOverrideUrlLoading and doDownload rely on init having run first.
     */
    private UrlDealer mUrlDealer;

    /**
     * The listener is final and set on the browser view once, so listeners added through
     * addScrollChangedListener stay attached. After its base class has handled the scroll, it
     * passes the position to onWebScrollChanged, which drives the delegate and the action bar.
     */
    private final BrowserScrollListener mBrowserScrollListener = new BrowserScrollListener() {
        @Override
        public void onScrollChanged(View view, int l, int t, int oldl, int oldt) {
            super.onScrollChanged(view, l, t, oldl, oldt);
            BrowserState.this.onWebScrollChanged(view, l, t);
        }
    };

    /**
     * 打开标题栏背景图时，是否需要添加遮罩，默认false
     */
    @Deprecated
    private boolean mIsAddMaskOnOpenScrollBackground = false;

    @Override
    protected View createView(ViewGroup container, Bundle savedInstanceState) {
        // init looks up children with findViewById, so it must run after the content view has been
        // set by onCreateView.
        View view = super.createView(container, savedInstanceState);
        init();
        return view;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle arguments) {
        // Inflated without attaching to the container. setContentView then makes it the content
        // that the later findViewById lookups search.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.act_browser, container, false);
        setContentView(view);
        return view;
    }

    @Override
    public void onCreate(Bundle persistentState, Bundle state) {
        super.onCreate(persistentState, state);
        // Paired with the unregister in onDestroy. While registered, the onEventMainThread methods
        // relay app events to the page's JavaScript object.
        EventBus.register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getBdActionBar() != null) {
            // Resets the scroll-driven alpha on every resume. onWebScrollChanged then adjusts it
            // from the current scroll position again.
            getBdActionBar().getAlphaScrollHandler().resetAlpha();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBrowserView != null) {
            // The interface name must match the one used in addDefaultJavascriptInterface, so the
            // page loses its bridge before the view is destroyed.
            mBrowserView.removeJavascriptInterface("anNorvezaForSqWebJS");
            mBrowserView.destroy();
        }
        // The dispatcher and the default JavaScript object are released after the view. The
        // unregister that follows stops events from reaching the released object.
        if (mJSManager != null) {
            mJSManager.onDestroy();
        }
        if (mBrowserWebJsApi != null) {
            mBrowserWebJsApi.release();
        }
        EventBus.unregister(this);
    }

    @Override
    public void onStateResult(int requestCode, int resultCode, Intent data) {
        super.onStateResult(requestCode, resultCode, data);

        // 返回成功时重新加载当前页面
        if (resultCode == Activity.RESULT_OK
                && (requestCode == 100
                || requestCode == 101)) {
            loadUrl(mCurrentUrl);
        }
    }

    @Override
    public void uploadErrorLog(String errorLog) {
        ExceptionReporter.uploadLog(errorLog);
    }

    private void init() {
        // The URL dealer must exist before any navigation callback arrives. Next, initView fills
        // the view fields that the settings and JavaScript steps use. The pull-to-refresh flag is
        // still its initial false here, because calls made before the views existed were dropped.
        // So pull-to-refresh starts disabled.
        mUrlDealer = new UrlDealer(getContext());
        initView();
        setWebViewSettings();
        addDefaultJavascriptInterface();
        setPullToRefreshEnable(mPullToRefreshEnable);
        DebugUtils.injectBetaParam(getBrowserView());

    }

    /**
     * Must be set before createView for createDefaultJsObject and canLongClick to consult the
     * delegate during init. A later call still changes where callbacks are forwarded.
     */
    void setBrowserInterface(BrowserInterface inInterface) {
        this.mBrowserInterface = inInterface;
    }

    private void initView() {
        View footerTopShadow = findViewById(R.id.browser_bottom_view_top_shadow);
        // Kept for setFooterViewTopShadowVisible. The field is declared further down in the class.
        mFooterViewTopLine = footerTopShadow;

        mPullToRefreshWebView = (NorvezaPullToRefreshWebView) findViewById(R.id.browser_browserview);
        // The browser view is the wrapper's refreshable child, so both fields refer to the same
        // web content.
        mBrowserView = (SqBrowserView) mPullToRefreshWebView.getRefreshableView();
        mBrowserViewStubText = (ViewStub) findViewById(R.id.browser_viewstub_text);
        mHeaderViewContainer = (FrameLayout) findViewById(R.id.browser_top_view_container);
        mFooterViewContainer = (FrameLayout) findViewById(R.id.browser_bottom_view_container);


        mNetworkErrorView = new NetworkErrorView(getContext());
        // The error view is built here and handed to the browser view. Its retry button calls
        // mBrowserView.onRetryClicked directly, not this class's onRetryClicked, so that button
        // does not clear history or cache and does not notify the delegate.
        mNetworkErrorView.setCheckNetOnError(true);
        mNetworkErrorView.setOnErrorLogUploadListener(this);
        mNetworkErrorView.setNetcheckErrorCallback(new NetworkCheckErrorStatisticCallback());
        mNetworkErrorView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBrowserView.onRetryClicked();
            }
        });

        LoadingView loadingView = new LoadingView(getContext());

        mBrowserView.setLoadingView(loadingView);
        mBrowserView.setNetworkErrorView(mNetworkErrorView);

        // Registers this state as the load-state, download and file-chooser listener. This is how
        // onPageStarted, onDownloadStart and the related callbacks reach the methods below.
        mBrowserView.addWebLoadStateListener(this);
        mBrowserView.setOnDownloadListener(this);
        mBrowserView.setOnFileChooserListener(this);
        mBrowserView.setWebScrollChangedListener(mBrowserScrollListener);

        // A pull-down goes to onPullToRefresh. A pull-up does nothing.
        mPullToRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SqBrowserView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<SqBrowserView> refreshView) {
                BrowserState.this.onPullToRefresh(refreshView);
            }


            @Override
            public void onPullUpToRefresh(PullToRefreshBase<SqBrowserView> refreshView) {
            }
        });

        mPullToRefreshWebView.setOnPullRefreshStateChangedListener(new NorvezaPullToRefreshWebView.PullRefreshStateListener() {
            @Override
            public void onPull(float fraction) {
                //如果移动过程中距上次上报大于10%或 移动到头、尾，则上报
                if (mPullToRefreshEnable && mOnPullRefreshStateChanged != null) {
                    // Reports when the fraction has moved at least 0.1 since the last report, or
                    // sits at either end. Example: last 0.30, new 0.38 gives a difference of 0.08
                    // and no report. New 0.41 is reported and stored. 0.995 is reported as an
                    // edge.
                    boolean deltaReach = Math.abs(mLastMoveScale - fraction) >= 0.1f;
                    boolean edgeReach = Math.abs(fraction) < 0.01f || Math.abs(fraction) > 0.99f;
                    if (deltaReach || edgeReach) {
                        mLastMoveScale = fraction;
                        mOnPullRefreshStateChanged.onPull(fraction);
                    }
                }
            }

            @Override
            public void onReset() {
                LogUtils.d(TAG, "here.timeout...mPullToRefreshEnable status：" + mPullToRefreshEnable
                        + "  mOnPullRefreshStateChanged:" + (mOnPullRefreshStateChanged != null));
                // Unlike the other three state calls, a reset is forwarded whenever a listener is
                // set, even with pull-to-refresh disabled.
                if (mOnPullRefreshStateChanged != null) {
                    mOnPullRefreshStateChanged.onReset();
                }
            }

            @Override
            public void onPullToRefresh() {
                if (mPullToRefreshEnable && mOnPullRefreshStateChanged != null) {
                    mOnPullRefreshStateChanged.onPullToRefresh();
                }
            }

            @Override
            public void onRefreshing() {
                if (mPullToRefreshEnable && mOnPullRefreshStateChanged != null) {
                    mOnPullRefreshStateChanged.onRefreshing();
                }
            }
        });

        if (DeveloperSettings.isCoreInfoEnabled()) {
            // Core type 1 and core type 3 get their own labels in the debug overlay. Any other
            // value gets the native label.
            int viewCoreType = mBrowserView.getCurrentViewCoreType();
            String coreShowText = (viewCoreType == 1 ? "U3内核" : viewCoreType == 3 ? "U4内核" : "原生内核");
            appendBrowserDebugInfo("浏览内核 : " + coreShowText);
        }
    }

    /**
     * 追加浏览器调试信息
     *
     * @param str 调试信息
     */
    public void appendBrowserDebugInfo(String str) {
        // Does nothing unless AndroidConfig.DEBUG is set. The stub is inflated only on the first
        // call. Each message is added on a new line: "" plus "B" gives "B", and "A" plus "B" gives
        // "A\nB".
        boolean show = AndroidConfig.DEBUG;
        if (show && mBrowserViewStubTextView == null) {
            mBrowserViewStubText.inflate();
            mBrowserViewStubTextView = (TextView) findViewById(R.id.text_corename);
        }
        if (show && mBrowserViewStubTextView != null) {
            String oldStr = mBrowserViewStubTextView.getText().toString();
            String newStr = oldStr + (TextUtils.isEmpty(oldStr) ? "" : "\n") + str;
            mBrowserViewStubTextView.setText(newStr);
        }
    }

    @Override
    public void setPullToRefreshText(String text) {
        // The same text is used for the initial, refreshing and release hints. The no-network hint
        // always comes from the string resource.
        mPullToRefreshWebView.setInitHint(text);
        mPullToRefreshWebView.setRefreshingHint(text);
        mPullToRefreshWebView.setReleaseHint(text);
        mPullToRefreshWebView.setNetErrorHint(getResources().getString(R.string.live_pulltorefreh_no_net));
        mPullToRefreshWebView.setHintEMS(10);
    }

    public void setRefreshHintTextColorRes(int colorResId) {
        mPullToRefreshWebView.setRefreshHintTextColorRes(colorResId);
    }

    @Override
    public void onPullToRefresh(PullToRefreshBase<SqBrowserView> refreshView) {

        // Both the delegate and the outside refresh listener are notified, the delegate first.
        if (mBrowserInterface != null) {
            mBrowserInterface.onPullToRefresh(refreshView);
        }
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onPullDownToRefresh(refreshView);
        }
    }

    /**
     * 设置下拉刷新结果
     */
    @Override
    public void setPullRefreshResult(boolean state, String tip) {
        // The success or failure tip is shown at once. The header collapses later, through
        // completePullRefresh.
        if (state) {
            mPullToRefreshWebView.setPullRefreshSuccess(tip);
        } else {
            mPullToRefreshWebView.setPullRefreshFail(tip);
        }
        completePullRefresh();
    }

    /**
     * 增加滚动监听事件实例
     */
    public void addScrollChangedListener(WebScrollChangedListener inScrollChangedListener) {
        // A null listener is ignored, here and in removeScrollChangedListener.
        if (inScrollChangedListener != null) {
            mBrowserScrollListener.addScrollChangedListener(inScrollChangedListener);
        }
    }

    /**
     * 删除滚动监听事件实例
     */
    public void removeScrollChangedListener(WebScrollChangedListener inScrollChangedListener) {
        if (inScrollChangedListener != null) {
            mBrowserScrollListener.removeScrollChangedListener(inScrollChangedListener);
        }
    }
    /**
     * 完成下拉刷新
     * 延迟收起，模仿刷新效果
     */
    private void completePullRefresh() {
        // Collapses the header DELAY_DURATION (1000 ms) after the call, whether the refresh ended
        // with success, failure or a load error.
        NorvezaApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshWebView.onPullDownRefreshComplete();
            }
        }, DELAY_DURATION);
    }


    private void setWebViewSettings() {
        setVerticalScrollBarEnabled(false);
        // Long click stays off unless a delegate is set and its canLongClick returns true.
        setCanLongClick(canLongClick());
    }

    private void addDefaultJavascriptInterface() {
        // The object comes from the delegate or is the default one. It is kept so that the event
        // handlers below can call back into the page.
        SqWebJsApiBase object = createDefaultJsObject();
        addJavascriptInterface(object, "anNorvezaForSqWebJS");
        mBrowserWebJsApi = object;
    }


    @Subscribe
    public void onEventMainThread(MonthlyPayEvent event) {
        // Only a successful payment notifies the page.
        if (mBrowserWebJsApi != null && event.isPaySuccess()) {
            mBrowserWebJsApi.callWebMonthlyResult();
        }
    }

    @Subscribe
    public void onEventMainThread(NewGuideGiftEvent event) {
        if (mBrowserWebJsApi != null && event != null) {
            mBrowserWebJsApi.callWebNewGuideGiftResult();
        }
    }

    @Subscribe
    public void onEventMainThread(RefreshBrowserEvent event) {
        if (mBrowserWebJsApi != null && event != null) {
            // Acts only when the event's source id equals this state's hashCode, so each browser
            // state refreshes only its own page.
            if (event.getSourceId() == this.hashCode()) {
                mBrowserWebJsApi.callRefreshBrowserCallback();
            }
        }
    }

    @Subscribe
    public void onEventMainThread(UserInfoChangedEvent event) {
        if (mBrowserWebJsApi != null && event != null) {
            mBrowserWebJsApi.callRefreshAppUserInfoCallback(event.getEventType());
        }
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean value) {
        mBrowserView.setVerticalScrollBarEnabled(value);
    }

    @Override
    public void shouldOverrideUrlLoading(View view, String url) {
        //优先使用定制的调用链处理
        if (mBrowserInterface != null) {
            // A delegate takes over URL overriding entirely. Without one, the URL is rewritten by
            // the URL dealer and loaded only if it validates. An invalid result is dropped with no
            // feedback.
            mBrowserInterface.shouldOverrideUrlLoading(view, url);
        } else {
            String dealerUrl = mUrlDealer.dealUrl(new StringBuilder(50).append(url));
            if (UrlValidator.isValidUrl(dealerUrl)) {
                mBrowserView.overrideUrlLoading(view, dealerUrl);
            }
        }
    }

    @Override
    public void onPageStarted(View view, String url, Bitmap favicon) {
        // The browser view does its own page-start handling before the delegate is told.
        mBrowserView.pageStarted(view, url, favicon);

        if (mBrowserInterface != null) {
            mBrowserInterface.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(View view, String url) {
        mBrowserView.pageFinished(view, url);
        // Pending load-timeout messages are cleared once the page finishes. The close button then
        // reflects the updated back history.
        mBrowserView.removeTimeoutMessages();
        controlCloseBtn();

        if (mBrowserInterface != null) {
            mBrowserInterface.onPageFinished(view, url);
        }
    }

    private void controlCloseBtn() {
        ActionBar ab = getBdActionBar();
        if (ab != null) {
            // The second left action bar view appears only while back navigation is enabled and
            // there is history. Its click calls the superclass back handling, which leaves the
            // screen instead of stepping back in the page. The listener is set only when the view
            // first turns visible.
            if (mGoBackEnable && mBrowserView != null && mBrowserView.canGoBack()) {
                if (!ab.isLeftSecondViewVisible()) {
                    ab.setLeftSecondViewVisibility(View.VISIBLE);
                    ab.setLeftSecondViewOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BrowserState.super.onActionBarBackPressed();
                        }
                    });
                }
            } else {
                ab.setLeftSecondViewVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onReceivedError(View view, int errorCode, String description,
                                String failingUrl) {
        // Builds the message from the error code and failing URL. It then resets the browser view,
        // hides the web content and shows the error view. The pull header is also collapsed, in
        // case the error ended a refresh.
        String errorString = ErrorTextBuilder.getErrorText(errorCode, failingUrl, getContext());
        mNetworkErrorView.setErrorText(errorString);
        mBrowserView.clearViewStatus();
        mBrowserView.receivedError();
        mBrowserView.dismissLoadingView();
        mBrowserView.getWebView().setVisibility(View.GONE);
        mBrowserView.removeTimeoutMessages();

        showNetErrorView();

        //兼容模仿下拉刷新的 动画方法
        completePullRefresh();

        if (mBrowserInterface != null) {
            mBrowserInterface.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedTitle(View view, String title) {
        if (mBrowserInterface != null) {
            mBrowserInterface.onReceivedTitle(view, title);
        }
    }

    @Override
    public void onProgressChanged(View view, int newProgress) {
        if (mBrowserInterface != null) {
            mBrowserInterface.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public WebResourceResult shouldInterceptRequest(View view, String url) {
        // Request interception goes straight to WebRequestInterceptor. The delegate is not
        // consulted.
        return WebRequestInterceptor.shouldInterceptRequest(view, url);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Downloads are handled only by a delegate. Without one, the download event ends here.
        if (mBrowserInterface != null) {
            mBrowserInterface.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
        }
    }

    @Override
    public void onFileChooser(ValueCallback<Uri> callback, String acceptType) {
        // File chooser requests, both forms, are passed on only when a delegate is set. Otherwise
        // the callback is not used here.
        if (mBrowserInterface != null) {
            mBrowserInterface.onFileChooser(callback, acceptType);
        }
    }

    @Override
    public void onShowFileChooser(ValueCallback<Uri[]> callback) {
        if (mBrowserInterface != null) {
            mBrowserInterface.onShowFileChooser(callback);
        }

    }

    @Override
    @UiThread
    public void onWebLoadSuccess() {
        // Removes whichever overlay is showing before the delegate is told about the success.
        if (mBrowserView.isNetErrorViewShown()) {
            mBrowserView.dismissNetErrorView();
        }
        if (mBrowserView.isLoadingViewShown()) {
            mBrowserView.dismissLoadingView();
        }
        if (mBrowserInterface != null) {
            mBrowserInterface.onWebLoadSuccess();
        }
    }

    @Override
    public void onWebScrollChanged(View view, int scrollX, int scrollY) {
        if (mBrowserInterface != null) {
            mBrowserInterface.onWebScrollChanged(view, scrollX, scrollY);
        }
        if (getBdActionBar() != null) {
            getBdActionBar().getAlphaScrollHandler().onScrollY(scrollY);
            getBdActionBar().updateScrollY(scrollY);
        }
    }

    @Override
    public void showLoadingView() {
        mBrowserView.showLoadingView();
    }


    @Override
    public void showNetErrorView() {
        mBrowserView.showNetErrorView();
    }

    @Override
    @UiThread
    public void onWebLoadError() {
        showNetErrorView();
        if (mBrowserInterface != null) {
            mBrowserInterface.onWebLoadError();
        }
    }

    @Override
    @UiThread
    public void onRetryClicked() {
        // The browser view retries first. Failures from clearing history or cache are printed and
        // swallowed, so the delegate is still notified.
        mBrowserView.onRetryClicked();
        try {
            mBrowserView.clearHistory();
            mBrowserView.clearCache(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mBrowserInterface != null) {
            mBrowserInterface.onRetryClicked();
        }
    }

    @Override
    public SqWebJsApiBase createDefaultJsObject() {
        // A delegate may supply the object. A null result falls back to a default object bound to
        // this state.
        SqWebJsApiBase options = null;
        if (mBrowserInterface != null) {
            options = mBrowserInterface.createDefaultJsObject();
        }
        if (options == null) {
            options = new SqWebJsApiBase(this);
        }
        return options;
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        addJavascriptInterfaceInner(object, name);
    }

    private void addJavascriptInterfaceInner(Object object, String name) {
        // Skipped when the browser view does not exist yet, so an interface added before init is
        // not registered.
        if (mBrowserView != null) {
            mBrowserView.addJavascriptInterface(object, name);
            initCommonJSService(object);
        }
    }


    /**
     * 赋值给业务Js一些通用的控制对象，这样业务Js可以增加相应的方法，如登录、支付等，这样可以快速接入
     */
    private void initCommonJSService(Object object) {
        if (object instanceof SqWebJsApiBase) {
            // The dispatcher is created once, bound to the activity, the browser view and this
            // state, and shared by every SqWebJsApiBase object added here.
            if (mJSManager == null) {
                mJSManager = new JsServiceDispatcher();
                mJSManager.attachContext(getActivity(), mBrowserView, this);
            }
            ((SqWebJsApiBase) object).setJSService(mJSManager);
        }
    }


    @Override
    public void setCanLongClick(boolean canLongClick) {
        if (mBrowserView != null) {
            mBrowserView.setOnLongClickEnable(canLongClick);
        }
    }

    @Override
    public void setPullToRefreshEnable(boolean enable) {
        //控件未初始化时不处理
        if (mPullToRefreshWebView != null) {
            // The flag is stored only when the wrapper exists. A call made before init is lost,
            // not deferred. Pull-load and pull-refresh are always switched together.
            mPullToRefreshEnable = enable;
            mPullToRefreshWebView.setPullLoadEnabled(enable);
            mPullToRefreshWebView.setPullRefreshEnabled(enable);
        }
    }

    public boolean getPullToRefreshEnable() {
        return mPullToRefreshEnable;
    }

    @Override
    public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener<SqBrowserView> listener) {
        this.mOnRefreshListener = listener;
    }

    @Override
    public void setOnPullRefreshStateChangedListener(NorvezaPullToRefreshWebView.PullRefreshStateListener listener) {
        this.mOnPullRefreshStateChanged = listener;
    }

    @Override
    public void addHeaderView(View view) {
        final FrameLayout container = mHeaderViewContainer;
        if (view != null && container != null) {
            // The view is removed from any old parent first, since a view can have only one
            // parent. Width always matches the container. Height comes from the view's own params:
            // 120 stays 120, while MATCH_PARENT or no params become WRAP_CONTENT. Repeated calls
            // stack views in the same FrameLayout.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            int containerHeight = layoutParams != null ? layoutParams.height : ViewGroup.LayoutParams.WRAP_CONTENT;
            if (containerHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
                containerHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, containerHeight));
        }
    }


    @Override
    public void addFooterView(View view) {
        final FrameLayout container = mFooterViewContainer;
        if (view != null && container != null) {
            // Uses the same detach and height rules as addHeaderView, applied to the footer
            // container.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            int containerHeight = layoutParams != null ? layoutParams.height : ViewGroup.LayoutParams.WRAP_CONTENT;
            if (containerHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
                containerHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, containerHeight));
        }
    }

    /**
     * Assigned in initView from the footer's top shadow view.
     */
    private View mFooterViewTopLine;

    @Override
    public void setFooterViewTopShadowVisible(boolean isShow) {
        // Needs initView to have run, since the shadow view is looked up there.
        mFooterViewTopLine.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }


    @Override
    public FrameLayout getHeaderViewContainer() {
        return mHeaderViewContainer;
    }

    @Override
    public FrameLayout getFooterViewContainer() {
        return mFooterViewContainer;
    }


    @Override
    public boolean canGoBack() {
        // These navigation calls go straight to the browser view and assume init has created it.
        return mBrowserView.canGoBack();
    }

    @Override
    public boolean canGoForward() {
        return mBrowserView.canGoForward();
    }

    @Override
    public void goBack() {
        mBrowserView.goBack();
    }

    @Override
    public void goForward() {
        mBrowserView.goForward();
    }

    @Override
    public boolean canLongClick() {
        // Returns false when no delegate is set.
        return mBrowserInterface != null && mBrowserInterface.canLongClick();
    }

    @Override
    public SqBrowserView getBrowserView() {
        return mBrowserView;
    }

    public void onPullDownRefreshComplete() {
        mPullToRefreshWebView.onPullDownRefreshComplete();
    }

    @Override
    public void loadUrl(String url) {
        // The single-argument form always passes true for the useCash flag.
        loadUrl(url, true);
    }

    public void loadUrl(String url, boolean useCash) {
        // Returns early when the browser view is missing or the URL fails validation. A toast is
        // shown only in debug builds.
        if (mBrowserView == null || !UrlValidator.isValidUrl(url)) {
            if (DEBUG) {
                ToastUtils.showToast("not Valid Url !");
            }
            return;
        }
        mCurrentUrl = url;
        if (mNetworkErrorView != null) {
            // The error view's check host gets the URL as passed in. mCurrentUrl is then replaced
            // by the dealer's rewritten form, which getCurrentUrl returns and onStateResult
            // reloads.
            mNetworkErrorView.setCheckHost(url);
        }
        if (!TextUtils.isEmpty(url)) {
            mCurrentUrl = UrlDealer.getUrlDealer(url);
            mBrowserView.loadUrl(mCurrentUrl, useCash);
            if (DEBUG) {
                LogUtils.d(TAG, "BrowserState.loadUrl(),  url = " + url + ",  final url = " + mCurrentUrl);
            }
        }
    }

    /**
     * 加载协议方式JS调用
     */
    @Override
    public void loadJavascriptUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Protocol-style script calls are loaded with the cache flag false and without URL
            // validation.
            mBrowserView.loadUrl(url, false);
        }
    }

    /**
     * 加载协议方式JS调用，并指定回调名称
     */
    @Override
    public void loadJavascriptUrl(String url, String autoJsCallbackName) {
        if (!TextUtils.isEmpty(url)) {
            // JsUrlBuilder builds the call URL from the base URL and the callback name. A null
            // name is passed from menu clicks.
            String newUrl = JsUrlBuilder.buildJsCall(url, autoJsCallbackName);
            mBrowserView.loadUrl(newUrl, false);
        }
    }

    @Override
    public String getCurrentUrl() {
        return mCurrentUrl;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is consumed only when back navigation is enabled and the browser view
        // actually stepped back. Otherwise the superclass handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && mGoBackEnable
                && mBrowserView != null
                && mBrowserView.goBack()) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onActionBarBackPressed() {
        // Uses the same rule as the back key: the screen is left only when the page could not step
        // back.
        if (!mGoBackEnable || mBrowserView == null || !mBrowserView.goBack()) {

            super.onActionBarBackPressed();
        }
    }

    /**
     * 打开标题栏背景图时，是否需要添加遮罩，默认false
     */
    @Deprecated
    public void setAddMaskOnOpenScrollBackground(boolean hasMask) {
        // Read only by onCallAppChangeTitleBackground, when an "open" action sets a background
        // image.
        mIsAddMaskOnOpenScrollBackground = hasMask;
    }

    /**
     * 动态设置当前页面能否回退
     *
     * @param enable true 可以回退，false 不能回退
     */
    public void setGoBackEnable(boolean enable) {
        mGoBackEnable = enable;
    }

    /**
     * 下载APK或交由系统打开链接，仅在当前页面地址被允许时处理
     *
     * @param url 下载地址
     */
    public void doDownload(String url) {
        // The check is on the current page's URL, not on the download URL. An empty download URL
        // is also ignored.
        if (!mUrlDealer.isUrlAllowed(mBrowserView.getUrl()) || TextUtils.isEmpty(url)) {
            return;
        }
        Uri webUri = Uri.parse(url);
        try {
            String mimeTypeMap = MimeTypeMap.getFileExtensionFromUrl(url);
            // URLs whose extension is "apk" go to the download manager, under a file name derived
            // by SecurityUtils. Anything else is handed to the system as an ACTION_VIEW intent.
            // Failures such as no matching activity are caught and logged in debug builds only.
            if (TextUtils.equals(mimeTypeMap, "apk")) {
                //生成一个下载任务，并进行下载
                String fileName = SecurityUtils.getFileName(url);
                DownApkManager.getInstance(getContext()).download(url, fileName, "", "", "");
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, webUri);
                getActivity().startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                LogUtils.e("BrowserConfig", "无法启动打开" + url);
            }
        }
    }

    /**
     * {
     * "action": "close"/"open",
     * "imageData": "..."
     * }
     */
    public void onCallAppChangeTitleBackground(String json) {
        // Does nothing without an action bar. "open" sets the background image from imageData,
        // which becomes an empty string when missing. Any other action, including a missing one,
        // clears the background. Malformed JSON is logged and changes nothing.
        ActionBar ab = getBdActionBar();
        if (ab == null) {
            LogUtils.i(TAG, "onCallAppChangeTitleBackground() title view null");
            return;
        }
        try {
            JSONObject root = new JSONObject(json);
            String action = JsonUtils.getStringValue(root, "action");
            if (TextUtils.equals("open", action)) {
                //"open" 需要data
                String data = root.has("imageData") ? (root.getString("imageData")) : "";
                ab.setBackgroundImage(data);

                //需要时在背景图上添加遮罩
                if (mIsAddMaskOnOpenScrollBackground) {
                    ab.setCoverColor(getResources().getColor(com.norveza.base.R.color.line_color));
                    ab.setEditeState(true);
                }

            } else {
                //其它情况默认 "close"
                ab.clearBackground();
            }

        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }
    }

    /**
     * 浏览器顶部导航栏
     *
     * @param value 底部线条透明度， 0 - 255
     */
    public void hideActionBarBottomLine(float value) {
        // The float is cast to an int alpha, so 127.9 becomes 127. Nothing changes if the bar, its
        // bottom line or the line's background is missing.
        ActionBar actionBar = getBdActionBar();
        if (actionBar != null) {
            View bottomLine = actionBar.getBottomLine();
            if (bottomLine != null) {
                Drawable drawable = bottomLine.getBackground();
                if (drawable != null) {
                    drawable.setAlpha((int) value);
                }
            }
        }
    }

    /**
     * 配置浏览器分享按钮
     *
     * @param shareData 分享数据
     */
    public void controlShareMenu(ShareData shareData) {
        // A null argument keeps the previous share data. The share item is created once and then
        // only shown or hidden. The data is stored even without an action bar, so doShare can
        // still use it.
        if (shareData == null) {
            return;
        }
        ActionBar actionBar = getBdActionBar();
        if (shareData.showMenu && actionBar != null) {
            if (mShareMenuItem == null) {
                mShareMenuItem = new ActionMenuItem(getContext(), MENU_ID_SHARE,
                        getResources().getString(R.string.text_share));
                mShareMenuItem.setShowAsAction(true);
                actionBar.addMenuItem(mShareMenuItem);
            }
            mShareMenuItem.setVisible(true);
            actionBar.refreshMenu();
        } else if (actionBar != null) {
            if (mShareMenuItem != null) {
                mShareMenuItem.setVisible(false);
                actionBar.refreshMenu();
            }
        }

        mShareData = shareData;
    }

    private CollectionWebPresenter mCollectionPresenter;

    /**
     * 配置收藏按钮
     *
     * @param state 收藏状态
     */
    public void controlCollectionMenu(String state) {
        // Works only with an action bar and an ActionBarActivity host. The first call adds the
        // collection menu item and builds the presenter. Later calls only refresh the state.
        Activity activity = getActivity();
        ActionBar actionBar = getBdActionBar();
        if (activity != null && activity instanceof ActionBarActivity && actionBar != null) {
            if (mCollectionPresenter == null) {
                addActionbarMenu("5");
                mCollectionPresenter = new CollectionWebPresenter((ActionBarActivity) activity, getBdActionBar());
            }
            mCollectionPresenter.refreshState(state);
        }
    }


    /**
     * 设置actionbar菜单
     * 0.不显示；1.显示书架，2.显示书城，3.显示搜索，4显示我要写，5.收藏
     */
    public void addActionbarMenu(String type) {
        // An empty type, "0" or an unknown code adds nothing. Each item is looked up by id first,
        // so repeated calls never add duplicates. The collection item starts hidden at index 0.
        ActionBar bdActionBar = getBdActionBar();
        if (bdActionBar == null || TextUtils.isEmpty(type) || "0".equals(type)) {
            return;
        }

        Context context = getContext();
        if ("1".equals(type)) {
            ActionMenuItem bookshelf = bdActionBar.findMenuItem(MENU_ID_BOOKSHELF);
            if (bookshelf == null) {
                bookshelf = new ActionMenuItem(context, MENU_ID_BOOKSHELF, "书架", R.drawable.icon_actionbar_shelf);
                bookshelf.setShowAsAction(true);
                bdActionBar.addMenuItem(bookshelf);
            }
        } else if ("2".equals(type)) {
            ActionMenuItem bookcity = bdActionBar.findMenuItem(MENU_ID_BOOKCITY);
            if (bookcity == null) {
                bookcity = new ActionMenuItem(context, MENU_ID_BOOKCITY, "首页", R.drawable.icon_actionbar_home);
                bookcity.setShowAsAction(true);
                bdActionBar.addMenuItem(bookcity);
            }
        } else if ("3".equals(type)) {
            ActionMenuItem bookcity = bdActionBar.findMenuItem(MENU_ID_SEARCH);
            if (bookcity == null) {
                bookcity = new ActionMenuItem(context, MENU_ID_SEARCH, "搜索", R.drawable.icon_actionbar_search);
                bookcity.setShowAsAction(true);
                bdActionBar.addMenuItem(bookcity);
            }
        } else if ("4".equals(type)) {
            ActionMenuItem bookcity = bdActionBar.findMenuItem(MENU_ID_WRITE);
            if (bookcity == null) {
                bookcity = new ActionMenuItem(context, MENU_ID_WRITE, "我要写", R.drawable.icon_actionbar_write);
                bookcity.setShowAsAction(true);
                bdActionBar.addMenuItem(bookcity);
            }
        } else if ("5".equals(type)) {
            ActionMenuItem collection = bdActionBar.findMenuItem(MENU_ID_COLLECTION);
            if (collection == null) {
                collection = new ActionMenuItem(context, MENU_ID_COLLECTION, "收藏", R.drawable.icon_actionbar_collect);
                collection.setShowAsAction(true);
                collection.setVisible(false);
                collection.setIndex(0);
                bdActionBar.addMenuItem(collection);
            }
        }
    }

    /**
     * 拦截菜单的相关操作
     *
     * @param item 菜单
     */
    @Override
    public void onOptionsMenuItemSelected(ActionMenuItem item) {
        // The superclass is always notified first. Menu ids accepted by JsUIBusiness that carry a
        // jump URL are sent to the page as a script call. The switch then runs the built-in action
        // for this class's own ids.
        super.onOptionsMenuItemSelected(item);
        if (!isBrowserOptionsClickerEnabled) {
            return;
        }
        if (JsUIBusiness.isValidMenuId(item.getItemId()) && !TextUtils.isEmpty(item.getJumpUrl())) {
            loadJavascriptUrl(item.getJumpUrl(), null);
        }

        Activity activity = getActivity();
        switch (item.getItemId()) {
            case BrowserState.MENU_ID_BOOKSHELF:
                MainActivity.selectTab(activity, "tag_bookshelf");
                break;
            case BrowserState.MENU_ID_BOOKCITY:
                MainActivity.selectTab(activity, "tag_bookstore");
                break;
            case BrowserState.MENU_ID_SEARCH:
                MainActivity.selectTab(activity, "tag_searchbook");
                break;
            case BrowserState.MENU_ID_WRITE:
                WriterEditActivity.startForNewWriter(activity);
                // A statistics event is recorded for each new-writer launch.
                StatisticsAgent.onEvent("WriterReadActivity", "wr_r_a14");
                break;
            case BrowserState.MENU_ID_SHARE:
                doShare();
                break;
            case BrowserState.MENU_ID_COLLECTION:
                if (mCollectionPresenter != null) {
                    mCollectionPresenter.toggleCollection();
                    mCollectionPresenter.reportCollectClick();
                }
                break;
            default:
                break;
        }
    }

    private void doShare() {
        // Sharing needs stored share data with a non-empty URL and a host that is not finishing.
        if (mShareData == null
                || TextUtils.isEmpty(mShareData.shareUrl)
                || isFinishing()) {
            return;
        }
        //分享文本
        String baseText = getContext().getString(R.string.share_norveza_with_flag);
        String text = getContext().getString(R.string.share_content_format, baseText, mShareData.shareContent);
        ShareAgent shareAgent = new ShareAgent(getActivity());
        shareAgent.setText(text)
                .setTitle(mShareData.shareTitle)
                .setUrl(mShareData.shareUrl)
                .setImageUrl(mShareData.shareImgUrl)
                .setCallback(new ShareCallback() {
                    @Override
                    public void onShareStart(PlatformConfig.PLATFORM platform) {

                    }

                    @Override
                    public void onShareResult(PlatformConfig.PLATFORM platform, int resultCode, String msg) {
                        if (!isDestroyed()) {
                            // The callback reads mShareData when the result arrives. The platform,
                            // source and result code are turned into a script URL, which is loaded
                            // only if non-empty and only while this state is not destroyed.
                            String shareResultUrl = ShareAgent.buildShareResult(platform, mShareData.shareFrom, resultCode);
                            if (!TextUtils.isEmpty(shareResultUrl)) {
                                loadJavascriptUrl(shareResultUrl);
                            }
                        }
                    }
                })
                .share();
    }

    public void enableBrowserOptionsClicker(boolean enable) {
        // This flag decides whether onOptionsMenuItemSelected acts on the item after notifying the
        // superclass.
        this.isBrowserOptionsClickerEnabled = enable;
    }

    public boolean isBrowserOptionsClickerEnabled() {
        return isBrowserOptionsClickerEnabled;
    }

    public void setPullRefreshNoNetWork(String content) {
        // Passes the no-network text straight to the pull-to-refresh wrapper, which must already
        // exist.
        mPullToRefreshWebView.setPullRefreshNoNetWork(content);
    }


    public NorvezaPullToRefreshWebView getNorvezaPullToRefreshWebView() {
        return mPullToRefreshWebView;
    }

    public void setErrorText(String text) {
        // Sets the error view's text directly. onReceivedError replaces it with its own text on
        // the next load error.
        mNetworkErrorView.setErrorText(text);
    }
}
