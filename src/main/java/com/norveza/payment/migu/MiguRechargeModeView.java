/*
 * Hosts a MiguBrowserView that shows a web recharge center and steers its navigation. Each
 * overridden URL reaches handleUrl through the page-check listener. There it may reload the
 * recharge home on login or non-recharge pages, send payment scheme URLs to external apps or SMS,
 * or detect success pages, report statistics and reload. RechargeParams keeps the last payment
 * type and amount seen across URLs, so later pages are classified by earlier ones.
 * setCallExternalListener must come before bindLoadStateListener and any reload; without it the
 * first returns early and loading only shows the loading view.
 */
package com.norveza.payment.migu;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.norveza.android.app.AppContext;
import com.norveza.android.utils.CommonUtils;
import com.norveza.common.AppUtils;
import com.norveza.android.utils.SmsUtils;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.browser.view.SqWebView;
import com.norveza.payment.R;
import com.norveza.payment.listener.CallExternalListenerImpl;
import com.norveza.payment.listener.PaymentFlowAdapter;
import com.norveza.browser.SimpleWebLoadStateListener;
import com.norveza.payment.listener.UserSessionAdapter;
import com.norveza.android.utils.UrlUtils;
import com.norveza.skin.data.setting.SkinSettingManager;

import java.net.URLDecoder;

public class MiguRechargeModeView extends RelativeLayout {

    private static final String TAG = CommonUtils.buildTag("MiguRechargeModeView");

    /**
     * Query fragments matched as substrings to recognise the chosen amount; parseAmount pairs each
     * with the amount it logs.
     */
    private static final String SQID_5 = "SQID=61";
    private static final String SQID_10 = "SQID=51";
    private static final String SQID_20 = "SQID=41";
    private static final String SQID_50 = "SQID=32";
    private static final String SQID_100 = "SQID=21";
    private static final String SQID_200 = "SQID=12";
    /**
     * Path fragments that identify the payment type in RechargeParams.type.
     */
    private static final String PATH_MOBILE = "/r/p/pay_bj_yd_cmnet";
    private static final String PATH_UNICOM = "/r/p/pay_bj_lt";
    private static final String PATH_TELECOM = "/r/p/pay_bj_dx";
    private static final String PATH_ALIPAY_TICKET = "/r/a/buyTicketByAlipayPage";
    private static final String PATH_WECHAT = "/r/p/WXtransit";
    /**
     * URL prefixes that mark hand-offs to external apps or the SMS composer.
     */
    private static final String SCHEME_WEIXIN = "weixin://";
    private static final String SCHEME_ALIPAY = "alipays://";
    private static final String SCHEME_SMS = "sms://";
    private static final String SCHEME_INTENT = "intent://";
    private static final String PACKAGE_ALIPAY = "com.eg.android.AlipayGphone";
    private static final String PACKAGE_WECHAT = "com.tencent.mm";
    private static final String UA_UCBROWSER = "UCBrowser";
    private static final String UA_CHROME = "Chrome";
    /**
     * Appears in both success-marker lists, so every success page must carry it in addition to the
     * other markers.
     */
    private static final String PARAM_CM = "cm=M3080089";
    /**
     * Pages on these domains get the browser pulled up by topOffset in pageFinished.
     */
    private static final String[] ALIPAY_DOMAINS = {"alipay.com"};
    /**
     * Compared for exact equality, unlike the other lists, which match substrings.
     */
    private static final String[] HOME_URLS = {"http://wap.cmread.com/",
            "http://wap.cmread.com/r/"};
    private static final String[] LOGIN_PATHS = {"/sso/auth",
            "/r/lv"};
    /**
     * Any URL containing one of these fragments is treated as a non-recharge page; "vt=2" matches
     * it anywhere in the URL.
     */
    private static final String[] EXCLUDED_PATHS = {"/r/p/index.jsp",
            "/r/p/bookType.jsp",
            "/r/p/rank_new.jsp", "/r/p/self_sj.jsp", "/r/p/guestbook.jsp",
            "/r/p/bangzhu1.jsp", "vt=2", "/r/p/clientdl.jsp",
            "/r/p/wechat.jsp", "http://wap.cmread.com/r/?vt=3"};
    /**
     * Checked in all-must-match mode: both fragments have to be present for a mobile success.
     */
    private static final String[] MOBILE_SUCCESS_MARKERS = {"/r/p/pay_czjg", PARAM_CM};
    private static final String[] OTHER_SUCCESS_MARKERS = {"/r/a/tpr", "orderId=", PARAM_CM};

    private Context mContext;
    private MiguBrowserView browserView;
    private CallExternalListenerImpl callExternalListener;
    private PaymentFlowAdapter rechargeListener;
    private RechargeParams rechargeParams;
    /**
     * 50dp converted once to pixels; used as a negative top margin for Alipay pages.
     */
    private final int topOffset = CommonUtils.dip2px(AppContext.getContext(), 50F);

    /**
     * Created lazily on the first updateNightMask call.
     */
    private View maskView;

    public MiguRechargeModeView(Context context) {
        super(context);
        rechargeParams = new RechargeParams();
        initBrowser(context);
    }

    public MiguRechargeModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rechargeParams = new RechargeParams();
        initBrowser(context);
    }

    public MiguRechargeModeView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rechargeParams = new RechargeParams();
        initBrowser(context);
    }

    public void setCallExternalListener(CallExternalListenerImpl callExternalListener) {
        this.callExternalListener = callExternalListener;
    }

    /**
     * Builds the browser, may rewrite its user agent and installs the page-check listener that
     * routes back into this class.
     */
    private void initBrowser(Context context) {
        mContext = context;
        browserView = new MiguBrowserView(mContext);
        SqWebView webView = browserView.getWebView();
        String orgUserAgent = webView.getUserAgent();
        // The user agent is rewritten only if it contains "UCBrowser" and the Alipay app is
        // absent; for example "... UCBrowser/11 ..." becomes "... Chrome/11 ...".
        if (!TextUtils.isEmpty(orgUserAgent) && orgUserAgent.contains(UA_UCBROWSER) &&
                !AppUtils.isAppInstalled(AppContext.getContext(), PACKAGE_ALIPAY)) {
            // 强制切换ua
            String tmpUa = orgUserAgent.replace(UA_UCBROWSER, UA_CHROME);
            webView.setUserAgent(tmpUa);
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(browserView, lp);
        browserView.setMiguPageCheckListener(new MiguPageCheckListener() {

            @Override
            public boolean interceptUrl(View webView, String url) {
                return handleUrl(webView, url);
            }

            @Override
            public String getHomeUrl() {
                return getRechargeHomeUrl();
            }

            @Override
            public void pageFinished(View webView, String url) {
                // On Alipay-domain pages the web view's top margin becomes -topOffset, shifting
                // the page up by 50dp; on other pages it returns to 0. Layout params are set only
                // when the margin changes, which avoids needless relayouts. The cast expects the
                // web view's parent to be a FrameLayout.
                boolean isAlipay = containsAny(url, true, ALIPAY_DOMAINS);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) webView.getLayoutParams();
                int top = isAlipay ? -topOffset : 0;
                if (top != lp.topMargin) {
                    lp.topMargin = top;
                    webView.setLayoutParams(lp);
                }
            }
        });
    }

    /**
     * Forwards the external web callbacks into the browser view. A load error dismisses the
     * loading view, marks the error, then shows the network-error view.
     */
    public void bindLoadStateListener() {
        if (callExternalListener == null || browserView == null) {
            return;
        }
        callExternalListener.addWebLoadStateListener(browserView, new SimpleWebLoadStateListener() {
            @Override
            public void shouldOverrideUrlLoading(View webView, String url) {
                browserView.overrideUrlLoading(webView, url);
            }

            @Override
            public void onPageFinished(View webView, String url) {
                browserView.pageFinished(webView, url);
            }

            @Override
            public void onReceivedError(View webView, int errorCode,
                    String description, String failingUrl) {
                browserView.dismissLoadingView();
                browserView.receivedError();
                browserView.showNetErrorView();
            }
        });
    }

    /**
     * Reloads the recharge home without forcing a login.
     */
    public void reloadRechargeHome() {
        loadRechargeUrl(false);
    }

    /**
     * The mask is added after the browser with the browser's layout params, so it covers it;
     * 0xCD000000 is black at alpha 0xCD, about 80% opaque. Visibility follows the current
     * night-mode setting on every call.
     */
    public void updateNightMask() {
        if (maskView == null) {
            maskView = new View(mContext);
            maskView.setBackgroundColor(0xCD000000);
            addView(maskView, browserView.getLayoutParams());
        }
        maskView.setVisibility(SkinSettingManager.getInstance().isNightMode() ? VISIBLE : GONE);
    }

    /**
     * The loading view appears at once, but a URL is loaded only when the session callback reports
     * a VIP user; otherwise nothing is loaded here and the loading view is not dismissed. The home
     * URL passes through getUrlDealer before loading.
     */
    private void loadRechargeUrl(boolean withLogin) {
        browserView.showLoadingView();
        if (callExternalListener != null) {
            callExternalListener.bindAccountManager(withLogin, new UserSessionAdapter() {
                @Override
                public void setVipEnabled(boolean isVipUser) {
                    if (isVipUser) {
                        String rechargeHomeUrl = getRechargeHomeUrl();
                        String dealedUrl = callExternalListener
                                .getUrlDealer(rechargeHomeUrl);
                        browserView.loadUrl(dealedUrl);
                    }
                }
            });
        }
    }

    public void setRechargeListener(PaymentFlowAdapter listener) {
        rechargeListener = listener;
    }

    /**
     * Returns true when the URL is consumed and false to let the browser load it. Checks run in
     * order: invalid URL, no network, login path, excluded or home page, and finally the payment
     * classification.
     */
    private boolean handleUrl(View webView, String url) {
        LogUtils.error(TAG, "checkUrl：start....");
        boolean intercept = false;
        if (!UrlUtils.isValidUrl(url)) {
            // Invalid URLs are consumed silently, so the browser never loads them.
            return true;
        }
        if (!NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
            ToastUtils.showToast(getResources().getString(R.string.net_error_text));
            intercept = true;
        } else if (containsAny(url, true, LOGIN_PATHS)) {
            intercept = true;
            // 跳登录，重新加载充值中心
            LogUtils.error(TAG, "校验到跳登录：" + url);
            loadRechargeUrl(true);
        } else if (containsAny(url, true, EXCLUDED_PATHS) || equalsAny(url, HOME_URLS)) {
            // 非充值页面，重新加载充值中心
            intercept = true;
            LogUtils.error(TAG, "校验到跳错误页：" + url);
            loadRechargeUrl(false);
        } else {
            // The type and amount are only overwritten when the URL contains a known fragment. For
            // example, after a "/r/p/pay_bj_lt" page, a later "/r/a/tpr?orderId=1&cm=M3080089"
            // still counts as a Unicom success.
            rechargeParams.update(url);
            // First pass: scheme URLs on the matching payment path are consumed so the web view
            // never tries to load them.
            switch (rechargeParams.type) {
                case PATH_ALIPAY_TICKET:
                    if (containsPattern(url, SCHEME_ALIPAY)) {
                        intercept = true;
                        boolean isAlippayInstall = AppUtils.isAppInstalled(AppContext.getContext(), PACKAGE_ALIPAY);
                        LogUtils.error(TAG, "启动充值：支付宝 安装：" + isAlippayInstall);
                        if (!isAlippayInstall) {
                            ToastUtils.showMessage("未安装此应用");
                        }
                        return intercept;
                    }
                    break;
                case PATH_WECHAT:
                    // With WeChat installed, the URL is opened externally, the recharge home is
                    // reloaded, the listener's loading state is cleared and statistics are
                    // reported.
                    if (containsPattern(url, SCHEME_WEIXIN)) {
                        intercept = true;
                        boolean isWechatInstall = AppUtils.isAppInstalled(AppContext.getContext(), PACKAGE_WECHAT);
                        LogUtils.error(TAG, "启动充值：微信 安装：" + isWechatInstall);
                        if (!isWechatInstall) {
                            ToastUtils.showMessage("未安装此应用");
                        } else {
                            openExternalIntent(url);
                            reloadRechargeHome();
                            if (rechargeListener != null) {
                                rechargeListener.setLoading(false);
                            }
                            reportRechargeStat();
                        }
                        return intercept;
                    }
                    break;
                case PATH_TELECOM:
                    if (containsPattern(url, SCHEME_SMS)) {
                        intercept = true;
                        String phone = url.substring(SCHEME_SMS.length(), url.indexOf("?"));
                        String body = URLDecoder.decode(url.substring(url.indexOf("body=") + 5));
                        LogUtils.info(TAG, "启动充值：电信, phone=" + phone + ",body=" + body);
                        // The result is only logged; the URL is consumed either way.
                        boolean success = SmsUtils.openSendSms(AppContext.getContext(), phone, body);
                        if (!success) {
                            LogUtils.error(TAG, "openSendSMS error");
                        }
                        return intercept;
                    }
                    break;
            }
            // Second pass: success detection. WeChat has no case here because its success path is
            // handled in the first pass.
            switch (rechargeParams.type) {
                case PATH_MOBILE:
                    if (containsAny(url, false, MOBILE_SUCCESS_MARKERS)) {
                        LogUtils.error(TAG, "充值成功：移动");
                        intercept = true;
                        onRechargeSuccess();
                    }
                    break;
                case PATH_ALIPAY_TICKET:
                case PATH_TELECOM:
                case PATH_UNICOM:
                    // All three of "/r/a/tpr", "orderId=" and the cm parameter must be present.
                    if (containsAny(url, false, OTHER_SUCCESS_MARKERS)) {
                        LogUtils.error(TAG, "充值成功：微信/电信/支付宝");
                        intercept = true;
                        onRechargeSuccess();
                    }
                    break;
            }
            if (!intercept) {
                intercept = url.startsWith(SCHEME_INTENT);
                if (intercept) {
                    openExternalIntent(url);
                } else {
                    LogUtils.info(TAG, "未匹配处理，加载页面");
                }
            }
        }
        return intercept;
    }

    /**
     * Reports statistics for the current type and amount, clears the listener's loading state and
     * returns to the recharge home.
     */
    private void onRechargeSuccess() {
        reportRechargeStat();
        if (rechargeListener != null) {
            rechargeListener.setLoading(false);
        }
        loadRechargeUrl(false);
    }

    private boolean containsPattern(String url, String pattern) {
        return containsAny(url, true, pattern);
    }

    /**
     * With isAny true, it returns true at the first pattern found. With isAny false, it returns
     * false at the first pattern missing, so it is true only when all are present. For example,
     * "x/r/a/tpr?orderId=1" against OTHER_SUCCESS_MARKERS gives false because the cm parameter is
     * absent. An empty URL or an empty pattern list gives false in both modes.
     */
    private boolean containsAny(String url, boolean isAny, String... patterns) {
        boolean contains = false;
        if (!TextUtils.isEmpty(url)) {
            for (String pattern : patterns) {
                contains = url.contains(pattern);
                if (isAny && contains || !isAny && !contains) {
                    break;
                }
            }
        }
        return contains;
    }

    /**
     * Exact, case-sensitive comparison; an empty URL never matches.
     */
    private boolean equalsAny(String url, String... patterns) {
        boolean equals = false;
        if (!TextUtils.isEmpty(url)) {
            for (String pattern : patterns) {
                equals = TextUtils.equals(url, pattern);
                if (equals) {
                    break;
                }
            }
        }
        return equals;
    }

    /**
     * Parses the URI into an Intent, then adds the browsable category and clears the explicit
     * component and selector (selector only on API 15 and above), so the target is resolved from
     * the intent's data and action. NEW_TASK is required because the activity is started from the
     * application context. Parse or launch failures are only logged.
     */
    private void openExternalIntent(String url) {
        try {
            Intent intent = Intent.parseUri(url, 0);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            if (Build.VERSION.SDK_INT >= 15) {
                intent.setSelector(null);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getContext().startActivity(intent);
        } catch (Exception e) {
            LogUtils.error(TAG, String.valueOf(e));
        }
    }

    /**
     * Returns an empty string without the external listener, which MiguBrowserView's retry treats
     * as having no home URL.
     */
    public String getRechargeHomeUrl() {
        return callExternalListener != null ? callExternalListener
                .addMiguParams() : "";
    }

    /**
     * Sends up to two events, one for the payment type and one for the amount; an empty or
     * unrecognised value sends nothing for that part.
     */
    private void reportRechargeStat() {
        String type = rechargeParams.type;
        if (!TextUtils.isEmpty(type)) {
            if (PATH_MOBILE.equals(type)) {
                StatisticsAgent.onEvent("PayActivity",
                        "mg_r7");
            } else if (PATH_UNICOM.equals(type)) {
                StatisticsAgent.onEvent("PayActivity",
                        "mg_r8");
            } else if (PATH_TELECOM.equals(type)) {
                StatisticsAgent.onEvent("PayActivity",
                        "mg_r9");
            } else if (PATH_ALIPAY_TICKET.equals(type)) {
                StatisticsAgent.onEvent("PayActivity",
                        "mg_r10");
            } else if (PATH_WECHAT.equals(type)) {
                StatisticsAgent.onEvent("PayActivity",
                        "mg_r11");
            }
        }
        String amount = rechargeParams.amount;
        if (!TextUtils.isEmpty(amount)) {
            if (SQID_5.equals(amount)) {
                StatisticsAgent.onEvent("PayActivity", "mg_r1");
            } else if (SQID_10.equals(amount)) {
                StatisticsAgent.onEvent("PayActivity", "mg_r2");
            } else if (SQID_20.equals(amount)) {
                StatisticsAgent.onEvent("PayActivity", "mg_r3");
            } else if (SQID_50.equals(amount)) {
                StatisticsAgent.onEvent("PayActivity", "mg_r4");
            } else if (SQID_100.equals(amount)) {
                StatisticsAgent.onEvent("PayActivity", "mg_r5");
            } else if (SQID_200.equals(amount)) {
                StatisticsAgent.onEvent("PayActivity", "mg_r6");
            }
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The browser is destroyed whenever this view leaves the window.
        destroy();
    }

    public void destroy() {
        if (browserView != null) {
            browserView.destroy();
        }
    }

    /**
     * Inner class so it can use the outer containsPattern and TAG. Both fields start empty and are
     * never reset, only replaced on a match.
     */
    public class RechargeParams {
        public String type = "";
        public String amount = "";

        public void update(String url) {
            parseType(url);
            parseAmount(url);
        }

        /**
         * The first matching path wins, in the order mobile, Unicom, telecom, Alipay, WeChat.
         */
        public void parseType(String url) {
            if (containsPattern(url, PATH_MOBILE)) {
                type = PATH_MOBILE;
                LogUtils.error(TAG, "充值方式：移动");
            } else if (containsPattern(url, PATH_UNICOM)) {
                type = PATH_UNICOM;
                LogUtils.error(TAG, "充值方式：联通");
            } else if (containsPattern(url, PATH_TELECOM)) {
                type = PATH_TELECOM;
                LogUtils.error(TAG, "充值方式：电信");
            } else if (containsPattern(url, PATH_ALIPAY_TICKET)) {
                type = PATH_ALIPAY_TICKET;
                LogUtils.error(TAG, "充值方式：支付宝");
            } else if (containsPattern(url, PATH_WECHAT)) {
                type = PATH_WECHAT;
                LogUtils.error(TAG, "充值方式：微信");
            }
        }

        /**
         * The first matching amount fragment wins; checks run from the smallest amount to the
         * largest.
         */
        public void parseAmount(String url) {
            if (containsPattern(url, SQID_5)) {
                amount = SQID_5;
                LogUtils.error(TAG, "充值金额：5元");
            } else if (containsPattern(url, SQID_10)) {
                amount = SQID_10;
                LogUtils.error(TAG, "充值金额：10元");
            } else if (containsPattern(url, SQID_20)) {
                amount = SQID_20;
                LogUtils.error(TAG, "充值金额：20元");
            } else if (containsPattern(url, SQID_50)) {
                amount = SQID_50;
                LogUtils.error(TAG, "充值金额：50元");
            } else if (containsPattern(url, SQID_100)) {
                amount = SQID_100;
                LogUtils.error(TAG, "充值金额：100元");
            } else if (containsPattern(url, SQID_200)) {
                amount = SQID_200;
                LogUtils.error(TAG, "充值金额：200元");
            }
        }
    }
}
