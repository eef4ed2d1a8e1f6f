/*
 * Bridge object handed to a page's JavaScript, whose methods carry both the Android and the UC
 * webview JavascriptInterface annotation. Nearly every call goes to one of several business
 * helpers built in init from the hosting activity and browser view. The action-bar helper exists
 * only when a BrowserState is supplied, so its calls are guarded against null. mTopClass is shared
 * state: page-opening and bookshelf calls pass its current value and write back whatever their
 * helper reports through a JsResultCallback. exec forwards generic service calls to the AppContext
 * set by setJSService, and release tears the helpers down.
 */
package com.norveza.browser.jsapi;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.norveza.android.INoProguard;
import com.norveza.android.app.BaseApplication;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.browser.BrowserState;
import com.norveza.browser.jsapi.business.ActionBarJsApi;
import com.norveza.browser.jsapi.business.JsCommonBusiness;
import com.norveza.browser.jsapi.business.JsCommonUiBusiness;
import com.norveza.browser.jsapi.business.JsOpenPageBusiness;
import com.norveza.browser.jsapi.business.JsUIBusiness;
import com.norveza.browser.jsapi.business.JsUserInfoBusiness;
import com.norveza.browser.jsapi.callback.JsResultCallback;
import com.norveza.browser.view.SqBrowserView;
import com.norveza.controller.main.R;
import com.norveza.common.Logger;
import com.norveza.developer.QaConfigLoader;
import com.norveza.monthlypay.MonthlyPayController;
import com.norveza.writer.read.WriterPrefs;

public class SqWebJsApiBase implements INoProguard, JsApi, ActionBarState,
        SkinThemeable {
    /**
     * 操作成功
     */
    public static final int JSACTION_RETURN_SUCCESS = 1;
    /**
     * 操作失败
     */
    public static final int JSACTION_RETURN_FAIL = 0;
    public static final String JS_OBJECT = "anNorvezaForSqWebJS";
    protected static final String TAG = "SqWebJsApiBase";
    private static final boolean DEBUG = QaConfigLoader.DEBUG;
    public static final String SCROLL_SWITCH_OPEN = "open";
    public static final String SCROLL_MODE_ALPHA = "1";
    public static final String SCROLL_MODE_IMAGE = "0";

    /**
     * Taken from the browser view's context in the constructor, so that context must be an
     * Activity or the cast fails.
     */
    private Activity mActivity;
    private BrowserState mBrowserState;
    private SqBrowserView mSqBrowserView;

    /**
     * Starting value handed to helpers until a callback replaces it.
     */
    protected String mTopClass = "502";
    /**
     * Null until setDisType is called; openAppBookCatalog receives whatever it holds at that
     * moment.
     */
    protected String mDisType;

    protected JsCommonBusiness mJsCommonBusiness;
    protected JsUserInfoBusiness mJsUserInfoBusiness;

    /**
     * Non-null only after setBrowserState, so every action-bar call checks it first.
     */
    protected ActionBarJsApi mJsBrowserStateBusiness;

    protected JsOpenPageBusiness mJsOpenPageBusiness;
    protected JsCommonUiBusiness mJsCommonUIBusiness;
    private JsUIBusiness mJsUIBusiness;
    /**
     * Target of exec; stays null until setJSService is called.
     */
    private AppContext mJSService;


    public SqWebJsApiBase(SqBrowserView sqBrowserView) {
        mSqBrowserView = sqBrowserView;
        mActivity = (Activity) mSqBrowserView.getContext();
        // mBrowserState is still null here, so this first init builds the helpers without the
        // action-bar helper.
        init();
    }

    public SqWebJsApiBase(BrowserState browserState) {
        // The chained constructor has already run init once with no browser state.
        this(browserState.getBrowserView());
        mBrowserState = browserState;
        // The second init rebuilds every helper and, now that mBrowserState is set, also creates
        // the action-bar helper.
        init();
    }

    private void setBrowserState(BrowserState browserState) {
        // Replaces the view with the state's own view. From the BrowserState constructor this is
        // the same view that was passed to this(...).
        setWebView(browserState.getBrowserView());
        mBrowserState = browserState;
        mJsBrowserStateBusiness = new ActionBarJsApi(mBrowserState);
    }

    /**
     * Helpers capture mActivity and mSqBrowserView at construction, so those fields must be set
     * before this runs.
     */
    private void init() {
        mJsCommonBusiness = new JsCommonBusiness(mActivity,
                mSqBrowserView);
        mJsUserInfoBusiness = new JsUserInfoBusiness(mActivity, mSqBrowserView);
        if (mBrowserState != null) {
            setBrowserState(mBrowserState);
        }
        mJsOpenPageBusiness = new JsOpenPageBusiness(mActivity,
                mSqBrowserView);
        mJsUIBusiness = new JsUIBusiness(mActivity, mSqBrowserView);
    }

    private SqBrowserView getWebView() {
        return mSqBrowserView;
    }

    public void setWebView(SqBrowserView webView) {
        mSqBrowserView = webView;
    }

    // 该方法已过期
    @Deprecated
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String onCallAppWebTopHeight(String cellback) {
        // The listener reports loadFinish whenever the helper signals a change in load state.
        return mJsUIBusiness.callAppWebTopHeight(cellback, new ActionBarJsApi.LoadStateListener() {
            @Override
            public void onLoadStateChanged() {
                SqWebJsApiBase.this.loadFinish();
            }
        });
    }

    public void refresh() {
        // Posted to the UI thread because the retry acts on the browser view.
        mJsUIBusiness.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                //处于网页页面的显示，才执行刷新
                if (mBrowserState != null
                        && mBrowserState.getBrowserView().isShown()) {
                    mBrowserState.onRetryClicked();
                }
            }
        });
    }

    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int controlAppPageActive(String args) {
        // The callback turns the helper's two signals into load results: shown becomes loadError
        // and hidden becomes loadFinish.
        return mJsUIBusiness.controlAppLoading(args, new ActionBarJsApi.ShareCallback() {
            @Override
            public void onShareMenuShown() {
                SqWebJsApiBase.this.loadError();
            }

            @Override
            public void onShareMenuHidden() {
                SqWebJsApiBase.this.loadFinish();
            }
        });
    }

    public final Activity getActivity() {
        return mActivity;
    }

    public void loadError() {
        if (DEBUG) {
            LogUtils.error(TAG, "SqWebJsApiBase.loadError()");
        }
        // No-op without a BrowserState, for example for an instance built from a view alone or
        // after release.
        if (mBrowserState != null) {
            mBrowserState.onWebLoadError();
        }
    }

    public void loadFinish() {
        if (DEBUG) {
            LogUtils.debug(TAG, "SqWebJsApiBase.loadFinish()");
        }
        // Same guard as loadError: without a BrowserState the success is dropped.
        if (mBrowserState != null) {
            mBrowserState.onWebLoadSuccess();
        }
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void refreshActionBarAlpha(String json) {
        if (mJsBrowserStateBusiness != null) {
            mJsBrowserStateBusiness.refreshActionBarAlpha(json);
        }
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void controlActionBarStyle(String json) {
        if (mJsBrowserStateBusiness != null) {
            mJsBrowserStateBusiness.controlActionBarStyle(json);
        }
    }

    /**
     * 打开分享功能
     *
     * @return 1：成功
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int controllShare(String callBack) {
        // Gives 0, the JSACTION_RETURN_FAIL value, when there is no action-bar helper.
        return mJsBrowserStateBusiness != null ? mJsBrowserStateBusiness.controllShare(callBack) : 0;
    }

    /**
     * 打开收藏功能
     *
     * @param first1IsShow：1：显示 0：不显示
     * @return 1 操作成功 0 操作失败
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int controllCollection(String first1IsShow) {
        // Falls back to 0 the same way as controllShare.
        return mJsBrowserStateBusiness != null ? mJsBrowserStateBusiness.controllCollection(first1IsShow) : 0;
    }

    /**
     * 设置actionbar的色值
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void setActionBarColor(String color) {
        if (mJsBrowserStateBusiness != null) {
            mJsBrowserStateBusiness.setActionBarColor(color);
        }
    }

    /**
     * 获取屏幕尺寸大小
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String getViewport(String callBack) {
        return mJsUIBusiness.getViewport(callBack);
    }

    /**
     * 获取神马书签
     *
     * @param url 书签的Url
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String getShenMaBookMark(String url) {
        return mJsCommonBusiness.getShenMaBookMark(url);
    }

    private String getFailMessage() {
        return BaseApplication.getAppContext().getString(
                R.string.webview_data_fail);
    }

    /**
     * 获取书旗书签
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String getNorvezaBookMark(String cellback) {
        return mJsCommonBusiness.getNorvezaBookMark(cellback);
    }

    /**
     * moduleId 0-9 ：
     * 0 下载管理
     * 1 锁屏听
     * 2 词典下载
     * 3 下载闹铃
     *
     * @param moduleId 模块Id
     * @return 0 默认 1：开启过, 2：未开启
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String isNeedNotifyNoWifi(String moduleId) {
        return mJsCommonBusiness.isNeedNotifyNoWifi(moduleId);
    }

    /**
     * 判断包是否安装
     *
     * @param aPackage 未安装的Url
     * @return 返回未安装的Url
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String isAppInstalled(String aPackage) {
        // Passes the activity explicitly, which becomes null after release.
        return mJsCommonBusiness.getUninstalledApps(getActivity(), aPackage);
    }

    /**
     * 下载第三方APK
     *
     * @param downloadUrl 下载的Url
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void downloadThirdPartApk(String downloadUrl) {
        mJsCommonBusiness.installOrDownloadApp(getActivity(), downloadUrl);
    }

    /**
     * 获取缓存状态
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String getShenMaCacheState(String callBack) {
        return mJsCommonBusiness.getShenMaCacheState(callBack);
    }

    /**
     * 通过appwebkit打开第三方连接
     *
     * @param json {"url","openmode"}
     * @return 0,失败，1：成功
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int openUrlByAppWebkit(String json) {
        return mJsOpenPageBusiness.openUrlByAppWebkit(json);
    }

    /**
     * 通过appwebkit打开自定义连接
     *
     * @param json {"url","openmode"}
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int openDefineByAppWebkit(String json) {
        return mJsOpenPageBusiness.openDefineByAppWebkit(json);
    }

    /**
     * 获取用户包月信息
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String callUserMonthlyInfo() {
        return mJsUserInfoBusiness.callUserMonthlyInfo();
    }


    /**
     * 打开浏览器窗体
     *
     * @param json {"url","title","backgroundcolor(颜色)","hidetopbar（是否隐藏topbar：true,false）"}
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int openAppWebPage(String json) {
        return mJsOpenPageBusiness.openAppWebPage(json);
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void setMonthlyInfo(final String json) {
        mJsUserInfoBusiness.setMonthlyInfo(json);
    }

    /**
     * 打开浏览器窗体
     *
     * @param json {"url","title","backgroundcolor(颜色)","hidetopbar（是否隐藏topbar：true,false）"}
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int openFreshAppWebPage(String json) {
        return mJsOpenPageBusiness.openFreshAppWebPage(json);
    }

    /**
     * 阅读付费书籍
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int readPayBook(String cellBack) {
        // Sends the current top class and stores any new one the helper reports, so the next
        // readPayBook, openAppBookCatalog or addAppBookMark call sees it.
        return mJsOpenPageBusiness.readPayBook(cellBack, mTopClass, new JsResultCallback() {
            @Override
            public void onResult(String topClass) {
                mTopClass = topClass;
            }
        });
    }

    /**
     * 跳转到详细简介页面
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int openAppBookCover(String json) {
        return mJsOpenPageBusiness.openAppBookCover(json);
    }

    /**
     * 跳转到目录页面
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int openAppBookCatalog(String json) {
        // Besides the shared top class, it passes the channel from setDisType.
        return mJsOpenPageBusiness.openAppBookCatalog(json, mDisType, mTopClass, new JsResultCallback() {
            @Override
            public void onResult(String topClass) {
                mTopClass = topClass;
            }
        });
    }

    /**
     * 跳转到免费阅读目录页面
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int openAppFreeBookCatalog(String json) {
        return mJsOpenPageBusiness.openAppFreeBookCatalog(json);
    }

    /**
     * 不再支持，只提示调用异常
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int openAppAuthor(String json) {
        // Always shows the toast and returns 0, whatever the argument.
        ToastUtils.showToast("调用异常");
        return 0;
    }

    /**
     * 打开登录界面
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int openAppLoginActivity(String json) {
        return mJsOpenPageBusiness.openAppLoginActivity(json);
    }

    public void callRefreshAppUserInfoCallback(final int nState) {
        mJsUserInfoBusiness.callRefreshAppUserInfoCallback(nState);
    }

    /**
     * 获取用户信息
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String getAppUserInfo(String json) {
        return mJsUserInfoBusiness.getUserInfo(json);
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void setSelectedMonthlyType(String json) {
        mJsUserInfoBusiness.setSelectedMonthlyType(json);
    }

    public static String getMonthlyType() {
        return JsUserInfoBusiness.getMonthlyType();
    }

    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int openAppBindMobile(String json) {
        return mJsOpenPageBusiness.openAppBindMobile(json);
    }


    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String getAppConfigVersion(String cellback) {
        return mJsUserInfoBusiness.getAppConfigVersion(cellback);
    }

    /**
     * 提示框
     *
     * @return 1：表示调用成功
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int showAppMessage(String json) {
        return mJsUIBusiness.showAppMessage(json);
    }

    /**
     * 打开我的鲜花界面
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int openAppMyFavouriteActivity(String json) {
        return mJsOpenPageBusiness.openAppMyFavouriteActivity(json);
    }

    /**
     * 结束bookCoverActivity
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int callAppBookCoverFinsh(String cellback) {
        return mJsCommonBusiness.callAppBookCoverFinsh(cellback);
    }

    /**
     * 获取title的大小
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String getAppChangeTitleSize(String args) {
        // Returns an empty JSON object when there is no action-bar helper.
        return mJsBrowserStateBusiness != null ? mJsBrowserStateBusiness.getActionBarSize() : "{}";
    }

    /**
     * 改变头部背景色
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String callAppChangeTitleBackground(final String params) {
        // This log call is not behind the DEBUG flag, unlike loadError and loadFinish.
        LogUtils.debug(TAG, "callAppChangeTitleBackground() " + params);
        if (mJsBrowserStateBusiness != null) {
            // Android runs JavascriptInterface calls off the UI thread, so the view change is
            // posted to the UI thread.
            mJsBrowserStateBusiness.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    mJsBrowserStateBusiness.changeTitleBackground(params);
                }
            });
        }
        // Returns right away, before the posted change runs and even when no helper exists.
        return "{}";
    }

    /**
     * 添加书架
     */

    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int addAppBookMark(String json) {
        // Shares the top-class write-back used by readPayBook.
        return mJsCommonBusiness.addAppBookMark(json, mTopClass,
                new JsResultCallback() {
                    @Override
                    public void onResult(String topClass) {
                        mTopClass = topClass;
                    }
                });
    }

    /**
     * 查看下载的书籍
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String getDownloadBookInfo(String json) {
        return mJsCommonBusiness.getDownloadBookInfo(json);
    }

    /**
     * 获取用户手机
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String getUserMobile(String json) {
        return mJsCommonBusiness.getUserMobile(json);
    }

    /**
     * 获取阅读设置参数
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String getWaEntr(String callBack) {
        return mJsCommonBusiness.getWaEntr(callBack);
    }

    /**
     * 设置阅读参数
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int setWaEntr(String jsonStr) {
        return mJsCommonBusiness.setWaEntr(jsonStr);
    }

    /**
     * 发送分享信息
     */
    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int openAppSendShareData(String json) {
        return mJsCommonBusiness.openAppSendShareData(json);
    }

    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int openCommentPage(String json) {
        return mJsOpenPageBusiness.openCommentPage(json);
    }


    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String getSettingParams(String json) {
        // The only bridge call here that uses a static preference helper instead of a business
        // object.
        return WriterPrefs.getSettingParams(json);
    }

    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String openAppActivity(String json) {
        return mJsOpenPageBusiness.openAppActivity(json);
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int openBookStore() {
        return mJsOpenPageBusiness.openBookStore();
    }

    @Override
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int updateBookSourceRid(String json) {
        return mJsCommonBusiness.updateBookSourceRid(json);
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int controlAppWebViewActivity(String json) {
        return mJsUIBusiness.controlAppWebViewActivity(json);
    }


    public void callWebMonthlyResult() {
        mJsUserInfoBusiness.callWebMonthlyResult();
    }

    public void callRefreshBrowserCallback() {
        mJsCommonBusiness.callRefreshBrowserCallback();
    }


    /**
     * 打开月票页面
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void callOpenDouTicket() {
        mJsOpenPageBusiness.callOpenDouTicket();
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void refreshBrowserCallback(String url) {
        mJsCommonBusiness.refreshBrowserCallback(url);
    }

    public void callWebNewGuideGiftResult() {
        mJsOpenPageBusiness.callWebNewGuideGiftResult();
    }

    /**
     * 打开新手福利签到页面
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void newGuideGiftOpenCheckin(final String json) {
        mJsOpenPageBusiness.newGuideGiftOpenCheckin(json);
    }

    /**
     * 调用自己的打开月票方法
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int callOpenMonthlyBuy(final String json) {
        return mJsUserInfoBusiness.callOpenMonthlyBuy(json);
    }

    /**
     * 发送打赏请求
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void postReward(final String json) {
        mJsUserInfoBusiness.startReward(json, new JsUserInfoBusiness.UrlCallback() {
            @Override
            public void loadUrl(String url, boolean b) {
                // The boolean from the helper is ignored, so the URL is always loaded with false.
                mSqBrowserView.loadUrl(url, false);
            }
        });
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int callRefreshUserAccount() {
        return mJsUserInfoBusiness.callRefreshUserAccount();
    }

    /**
     * 打开签到页面
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int callOpenCheckin() {
        return mJsOpenPageBusiness.callOpenCheckin();
    }

    /**
     * 开启直播间
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int openLiveChannel(String json) {
        return mJsOpenPageBusiness.openLiveChannel(json);
    }

    /**
     * 开启录播间
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int openRecordChannel(String json) {
        return mJsOpenPageBusiness.openRecordChannel(json);
    }

    /**
     * 打开系统剪切板
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int openClipboard(boolean open) {
        return mJsCommonBusiness.openClipboard(open);
    }

    /**
     * 复制到剪切板
     *
     * @param content
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void copy2Clipboard(final String content) {
        mJsCommonBusiness.copy2Clipboard(content);
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String pasteToWebpage(int length) {
        // The stored value is cast to String. A null or empty value becomes an empty string.
        String value = (String) Logger.getValue("key_redeem_code");
        if (TextUtils.isEmpty(value)) {
            value = "";
        } else {
            // Surrounding whitespace is trimmed before the length check, so it does not count
            // toward the limit.
            value = value.trim();
            // A length of 0 means no limit. For example, " ABCDEF " with length 4 becomes "ABCD",
            // and with length 0 it becomes "ABCDEF".
            if (length != 0 && value.length() > length) {
                value = value.substring(0, length);
            }
        }
        return value;
    }

    /**
     * 同步JS接口
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String exec(String service, String action, String cellback, String args) {
        // Returns an empty string until setJSService has supplied a service.
        return mJSService != null ? mJSService.exec(service, action, cellback, args) : "";
    }


    public MonthlyPayController getMonthlyPayPresenter() {
        return mJsUserInfoBusiness.getMonthlyPayPresenter();
    }

    /**
     * Supplies the target for exec. A JsServiceDispatcher, which implements AppContext, fits here.
     */
    public void setJSService(AppContext jsService) {
        mJSService = jsService;
    }

    public void release() {
        // Drops the state and activity, so loadError, loadFinish and refresh do nothing after
        // this.
        mBrowserState = null;
        mActivity = null;
        // Only the action-bar helper can be missing; init always creates the other four released
        // below.
        if (mJsBrowserStateBusiness != null) {
            mJsBrowserStateBusiness.release();
        }
        mJsOpenPageBusiness.release();
        mJsUserInfoBusiness.release();
        mJsCommonBusiness.release();
        mJsUIBusiness.release();
    }

    public String getDisType() {
        return mDisType;
    }

    /**
     * 设置渠道
     *
     * @param distributionChannel 渠道
     */
    public void setDisType(String distributionChannel) {
        // Read by openAppBookCatalog on each later call.
        this.mDisType = distributionChannel;
    }
}
