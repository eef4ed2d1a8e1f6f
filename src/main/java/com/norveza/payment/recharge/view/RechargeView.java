/*
 * Shows the recharge step of a payment dialog and routes the user's choice of pay mode to a
 * payment request. init inflates a layout holding a pay-mode list, a loading view and a
 * network-error view, and switches to a second mode view when the book type is
 * PAYMENT_MIGU_BOOK_TYPE. In the normal path a mode click is dispatched by order kind: reward
 * orders go through RechargeController with an amount computed from price and balance, while
 * live-gift and other orders start a price activity, open a web page, or call PayServiceHelper
 * directly. Payment results come back through PayCallback and are passed to the caller's
 * PaymentFlowAdapter, with statistics events recorded along the way.
 */
package com.norveza.payment.recharge.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.norveza.android.app.ActivityNavigator;
import com.norveza.android.app.AppContext;
import com.norveza.android.ui.NetworkErrorView;
import com.norveza.android.ui.dialog.LoadingView;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.event.EventBus;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.EntrManager;
import com.norveza.base.statistics.EventStatistics;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.bean.BookBuyInfo;
import com.norveza.payment.R;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PaymentBookType;
import com.norveza.payment.bean.PaymentBusinessType;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.account.third.WeixinUtils;
import com.norveza.payment.utils.PayUrlProvider;
import com.norveza.payment.listener.CallExternalListenerImpl;
import com.norveza.payment.listener.PaymentFlowAdapter;
import com.norveza.payment.listener.PaymentListener;
import com.norveza.payment.listener.UserSessionAdapter;
import com.norveza.payment.migu.MiguRechargeModeView;
import com.norveza.payment.recharge.RechargeController;
import com.norveza.payment.recharge.RechargeManager;
import com.norveza.payment.recharge.service.api.PayCallback;
import com.norveza.payment.recharge.service.api.PayResult;
import com.norveza.payment.recharge.service.api.PayServiceHelper;
import com.norveza.payment.recharge.service.api.PayServiceParams;

/**
 * @ClassName: RechargeView
 * @Description:充值界面
 */
public class RechargeView extends FrameLayout implements RechargeModeView.RechargeCallback {
    private static final String TAG = "RechargeView";

    /**
     * Cast from the constructor's or view's context in init, so this view must be created from an
     * Activity; it is used to start activities and read resources.
     */
    private Activity mContext;
    //余额支付-充值方式
    private RechargeModeView rechargeModeView;
    private PaymentInfo paymentInfo;
    private CallExternalListenerImpl callExternalListener;
    /**
     * Outer listener supplied by the caller; not the same object as the internal adapter that
     * initNormalMode installs on rechargeModeView.
     */
    private PaymentFlowAdapter rechargeListener;
    /**
     * Only used on reward success for modes "1" and "8", where it is called without a null check,
     * so it must be set before such a payment finishes.
     */
    private PaymentListener paymentListener;
    private LoadingView mLoadingView;
    private NetworkErrorView mNetworkErrorView;
    /**
     * Created only in applyPaymentInfo when the order info is present; rechargeReward relies on
     * this, since a reward order implies order info.
     */
    private RechargeController rechargeRequester;
    /**
     * Created lazily on the first requestRecharge and reused for later payments.
     */
    private PayServiceHelper rechargeService;
    /**
     * Amount set by the caller that requestRecharge divides by the mode's rate for live-gift
     * orders; it is read at click time, so it must be set before the user picks a mode.
     */
    private String rechargeModeItemPrice;

    private MiguRechargeModeView miguRechargeModeView;

    /**
     * The one- and two-argument constructors skip init, so the child views stay null until
     * setPaymentInfo is called; other methods that use them must wait for that.
     */
    public RechargeView(Context context) {
        super(context);
    }

    public RechargeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores the payment info and external listener first because init reads both to choose
     * between the two mode views and to configure the list.
     */
    public RechargeView(Context context, AttributeSet attrs,
                        PaymentInfo paymentInfo,
                        CallExternalListenerImpl callExternalListener) {
        super(context, attrs);
        this.paymentInfo = paymentInfo;
        this.callExternalListener = callExternalListener;
        init(context);
    }

    public void setPaymentInfo(PaymentInfo paymentInfo) {
        this.paymentInfo = paymentInfo;
        // Runs the full setup again with this view's context, which inflates the layout into this
        // view and re-dispatches between the two mode paths.
        init(getContext());
    }

    public void setPaymentListener(PaymentListener paymentListener) {
        this.paymentListener = paymentListener;
    }

    public void setCallExternalListener(CallExternalListenerImpl callExternalListener) {
        this.callExternalListener = callExternalListener;
    }

    /**
     * 设置支付信息
     *
     * @param paymentInfo
     */
    public void applyPaymentInfo(PaymentInfo paymentInfo) {
        this.paymentInfo = paymentInfo;
        // A null payment info or order info leaves the mode view unconfigured and
        // rechargeRequester unset.
        if (this.paymentInfo != null && this.paymentInfo.getOrderInfo() != null) {
            rechargeModeView.setPaymentInfo(this.paymentInfo);

            rechargeModeView.setOrderInfo(paymentInfo.getOrderInfo());
            rechargeRequester = new RechargeController<>(mContext);
            if (paymentInfo.getOrderInfo().getPaymentBusinessType() == PaymentBusinessType.PAYMENT_BUSINESS_REWARD) {
                float amount = 0;
                if (!TextUtils.isEmpty(paymentInfo.getOrderInfo().getPrice())) {
                    // A price that is not a number makes parseFloat throw NumberFormatException
                    // here.
                    amount = Float.parseFloat(paymentInfo.getOrderInfo().getPrice());
                }
                int rewardStandard = paymentInfo.getRewardData() != null ? paymentInfo.getRewardData().getRewardStandard() : 0;
                if (rewardStandard == 0) {
                    // A missing or zero reward standard falls back to 240.
                    rewardStandard = 240;
                }
                // Collapsible mode needs the pay mode not limited and the amount strictly below
                // the standard; e.g. price "100" with standard 240 gives collapsible mode, while
                // "240" (float-equal) or "300" gives limit mode.
                if ((paymentInfo.getPaymentViewData() == null ? true : !paymentInfo.getPaymentViewData().isPayModeLimited()) && !(amount > rewardStandard) && !CommonUtils.isFloatEqual(amount, rewardStandard)) {
                    rechargeModeView.setCollapsibleMode(true);
                } else {
                    rechargeModeView.setPayModeLimitMode(true);
                }

                rechargeModeView.setPresentTextVisible(false);
            }
        }
    }

    /**
     * 设置订单状态改变通知接口
     *
     * @param rechargeListener
     */
    public void setRechargeListener(PaymentFlowAdapter rechargeListener) {
        this.rechargeListener = rechargeListener;
        // The second mode view may have been set up by init before any listener existed, so the
        // new listener is forwarded to it here.
        if (miguRechargeModeView != null) {
            miguRechargeModeView.setRechargeListener(rechargeListener);
        }
    }

    private void init(Context context) {
        // Throws ClassCastException if the context is not an Activity.
        mContext = (Activity) context;
        LayoutInflater.from(context).inflate(R.layout.view_payment_dialog_recharge,
                this, true);
        rechargeModeView = (RechargeModeView) findViewById(R.id.paymode_view);
        mLoadingView = (LoadingView) findViewById(R.id.get_recharge_mode_loading);
        mNetworkErrorView = (NetworkErrorView) findViewById(R.id.recharge_mode_network_error_view);
        // Only the PAYMENT_MIGU_BOOK_TYPE case uses the second mode view and skips
        // applyPaymentInfo; every other book type, and a null payment info, takes the normal path.
        if (paymentInfo != null && PaymentBookType.PAYMENT_MIGU_BOOK_TYPE == paymentInfo.getPaymentBookType()) {
            miguRechargeModeView = (MiguRechargeModeView) findViewById(R.id.paymode_view_migu);
            rechargeModeView.setVisibility(GONE);
            miguRechargeModeView.setVisibility(VISIBLE);
            initMiguMode();
        } else {
            initNormalMode();
        }
        //设置网络错误重试
        mNetworkErrorView.setRetryClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The field is read at click time, so a listener set after init still receives
                // retries.
                if (null != rechargeListener) {
                    rechargeListener.onRetryClicked();
                }
            }
        });
    }

    public NetworkErrorView getNetworkErrorView() {
        return mNetworkErrorView;
    }

    public void setModeText(String tip) {
        rechargeModeView.setRechargeTip(tip);
    }

    public void setRechargeModeItemPrice(String rechargeModeItemPrice) {
        this.rechargeModeItemPrice = rechargeModeItemPrice;
    }

    public void setIsFrommRechargeDialog(boolean state) {
        rechargeModeView.setIsFrommRechargeDialog(state);
    }

    private void initMiguMode() {
        miguRechargeModeView.setRechargeListener(rechargeListener);
        miguRechargeModeView.setCallExternalListener(callExternalListener);
        // initMiguMode passes the current rechargeListener, which may still be null;
        // setRechargeListener fills it in later.
        miguRechargeModeView.bindLoadStateListener();
        miguRechargeModeView.updateNightMask();
        miguRechargeModeView.reloadRechargeHome();
    }

    private void initNormalMode() {
        // applyPaymentInfo must run before the style setters and requestPayModes so the mode view
        // already has the order info and reward layout flags.
        applyPaymentInfo(paymentInfo);
        //****充值框样式****//
        setIsFrommRechargeDialog(true);
        if (isRewardOrder()) {
            rechargeModeView.setRewardRecharge(true);
        } else {
            rechargeModeView.setTitleLine(true);
        }
        //****充值框样式****//
        rechargeModeView.setCallExternalListener(callExternalListener);
        rechargeModeView
                .setOnPayModeClickListener(new RechargeModeView.PayModeClickListener() {

                    @Override
                    public boolean onPayModeClick(BookBuyInfo modeItem) {
                        if (isRewardOrder()) {
                            String modeId = modeItem.getModeId();
                            // Reward clicks record recharge type 6 before dispatch; modes "1", "4"
                            // and "8" recharge in place, "5" opens the web page and any other id
                            // opens the price activity, and the result event is recorded for every
                            // id.
                            RechargeManager.getInstance().setRechargeType(6);
                            if ("1".equals(modeId) || "4".equals(modeId) || "8".equals(modeId)) {
                                rechargeReward(modeId);
                            } else if ("5".equals(modeId)) {
                                openWebRecharge(modeItem);
                            } else {
                                startPriceActivity(modeId);
                            }
                            reportRechargeResult(modeId);
                        } else if (isLiveGiftOrder(false)) {
                            if (isLiveGiftOrder(true)) {
                                if (modeItem != null && "5".equals(modeItem.getModeId())) {
                                    handleModeClick(modeItem);
                                } else {
                                    requestRecharge(modeItem);
                                }
                            } else {
                                handleModeClick(modeItem);
                            }
                        } else if (rechargeListener != null) {
                            rechargeListener.onPaymentInfoReady(modeItem, paymentInfo);
                        } else {
                            handleModeClick(modeItem);
                        }
                        // Always reports the click as handled.
                        return true;
                    }
                });
        // Passes this view as the RechargeCallback, so the loading start and the mode-loading
        // result come back to onStarted and onResult.
        rechargeModeView.requestPayModes(this);

        rechargeModeView
                .setRechargeListener(new PaymentFlowAdapter() {

                    @Override
                    public void onPaymentInfoReady(BookBuyInfo mode,
                                                   PaymentInfo paymentInfo) {
                        // Mode "5" opens the recharge record page; every other mode, including a
                        // null one, goes to requestRecharge, which ignores null.
                        if (mode != null && "5".equals(mode.getModeId())) {
                            setOnRechargeRecordClick(mode);
                        } else {
                            requestRecharge(mode);
                        }
                    }
                });
    }


    /**
     * RechargeCallback
     */
    @Override
    public void onStarted() {
        // The loading view is only shown when an outer listener exists, but onResult hides it in
        // every case.
        if (rechargeListener != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * RechargeCallback
     */
    @Override
    public void onResult(boolean success) {
        LogUtils.debug(TAG, "Top-up way state is " + success);
        mLoadingView.setVisibility(View.GONE);
        if (rechargeListener != null) {
            // The second argument is true only when the mode view's request code equals 20001.
            rechargeListener.onStateChanged(success, 20001 == rechargeModeView.getRequestCode());
        }

        if (!success) {
            EventStatistics.onEvent("404");
        } else {
            EventStatistics.onEvent("403");
        }
    }

    private boolean isRewardOrder() {
        if (paymentInfo != null) {
            OrderInfo orderInfo = paymentInfo.getOrderInfo();
            if (orderInfo != null && PaymentBusinessType.PAYMENT_BUSINESS_REWARD == orderInfo
                    .getPaymentBusinessType()) {
                return true;
            }
        }
        return false;
    }

    // 判断是否属于礼物订单(checkPrice为true时还要求价格不为空)
    private boolean isLiveGiftOrder(boolean checkPrice) {
        // Without payment info or order info the order counts as not live-gift.
        if (paymentInfo != null && paymentInfo.getOrderInfo() != null) {
            OrderInfo orderInfo = paymentInfo.getOrderInfo();
            return (PaymentBusinessType.PAYMENT_BUSINESS_LIVE_GIFT == orderInfo
                    .getPaymentBusinessType() && (!checkPrice || !TextUtils
                    .isEmpty(orderInfo.getPrice())));
        }
        return false;
    }

    /**
     * 设置充值纪录点击事件
     */
    private void setOnRechargeRecordClick(BookBuyInfo mode) {
        if (paymentInfo != null) {
            // When the mode has both a fee code and a phone, a URL is built from them and opened
            // with code 1006; otherwise the generic record URL is opened with code 1004, and
            // nothing opens without an external listener.
            if (!TextUtils.isEmpty(mode.getFeecode())
                    && !TextUtils.isEmpty(mode.getPhone())) {
                String url = PayUrlProvider.buildRechargeRecordUrl(mode.getAmount(),
                        mode.getChannelId(), mode.getFeecode(),
                        mode.getPhone());
                if (callExternalListener != null) {
                    callExternalListener.openPayRdoWebActivity(mContext, 1006, url,
                            mode.getTitle(), isMonthlyOrder(),
                            paymentInfo);
                }
            } else {
                String url = PayUrlProvider.getRechargeRecordUrl();
                if (callExternalListener != null) {
                    callExternalListener.openPayRdoWebActivity(mContext, 1004, url,
                            mode.getTitle(), isMonthlyOrder(),
                            paymentInfo);
                }
            }
        }
    }

    /**
     * Returns the money to charge: (coin count minus current balance) / 10, rounded by
     * NetworkUtils.round to 2 places; e.g. "300" with balance "100" gives 20.0, and an empty count
     * gives 0.
     */
    public float calculateRechargeAmount(String rewardCoinCount) {
        float rechargeAmount = 0;
        // A one-element array so the anonymous callback can write the balance; only a value
        // delivered while getUserMessage runs is subtracted, otherwise the balance counts as 0.
        final float[] curBalance = {0}; // 获取当前用户的余额
        if (!TextUtils.isEmpty(rewardCoinCount)) {
            if (callExternalListener != null) {
                callExternalListener
                        .getUserMessage(new UserSessionAdapter() {

                            @Override
                            public void setUserName(String balance) {
                                if (!TextUtils.isEmpty(balance)) {
                                    curBalance[0] = Float.parseFloat(balance);
                                }
                            }
                        });
            }
            // A count that is not a number makes parseFloat throw NumberFormatException.
            rechargeAmount = NetworkUtils.round((Float.parseFloat(rewardCoinCount) - curBalance[0]) / 10, 2);
        }
        return rechargeAmount;
    }

    /**
     * 通知payment,设置rechargeview的loading标志为false
     */
    private void notifyLoadingDone() {
        if (rechargeListener != null) {
            rechargeListener.setLoading(false);
        }
    }

    private void rechargeReward(String modeId) {
        if (paymentInfo == null) {
            return;
        }
        OrderInfo orderInfo = paymentInfo.getOrderInfo();
        if (orderInfo == null) {
            return;
        }
        if (orderInfo.getPaymentBusinessType() == PaymentBusinessType.PAYMENT_BUSINESS_REWARD) {
            if (NetworkUtils.isNetworkConnected(mContext)) {
                // Mode "4" needs the Weixin app; when it is missing only a toast and a statistic
                // are produced and no order is sent.
                boolean weixin = "4".equals(modeId);
                if (weixin && !WeixinUtils.isWeixinInstalled(mContext)) {
                    ToastUtils.show(mContext.getResources().getString(R.string.request_weixin_fail));
                    StatisticsAgent.recordEvent("MainActivity", "wxp_uil1");
                } else {
                    RechargeManager.getInstance().setPayMode(2);
                    String orderPrice = paymentInfo.getOrderInfo().getPrice(); // 服务器下发的实际订单价格
                    float curAmount = calculateRechargeAmount(orderPrice); // 计算当前需要充值的真实的人民币
                    // Weixin rounds the amount up to a whole number; e.g. price "305" with balance
                    // "100" gives 20.5, sent as "21.0" for mode "4" and "20.5" for the other
                    // modes.
                    final float weixinAmount = (float) Math.ceil(curAmount);
                    final String rewardCoinCount = String.valueOf(weixin ? weixinAmount : curAmount);
                    // Without a custom result parser the order is placed through payWithOrder and
                    // handled by the callback below; with one, payByMode is used and results go to
                    // the order's own callback.
                    if (paymentInfo.getOrderInfo().getOrderResultParser() == null) {
                        rechargeRequester.payWithOrder(orderInfo.getUserId(),
                                orderInfo.getBookId(), orderPrice,
                                rewardCoinCount, modeId,
                                paymentInfo.getOrderInfo().getPreventUnauthorizedOrderId(),
                                new PayCallback() {
                                    @Override
                                    public void onPayFinished(PayResult payResult) {
                                        if (payResult != null) {
                                            // Error 4 asks the external listener for the user
                                            // session with a success code of 200; nothing is
                                            // retried here.
                                            if (payResult.getErrorCode() == 4) {//无效用户
                                                if (callExternalListener != null) {
                                                    callExternalListener.getUserMessage(
                                                            new UserSessionAdapter() {
                                                                @Override
                                                                public boolean isLoggedIn() {
                                                                    return true;
                                                                }

                                                                @Override
                                                                public int getSuccessCode() {
                                                                    return 200;
                                                                }
                                                            });

                                                }
                                            } else if (payResult.getErrorCode() == 0) {//成功
                                                // Success for mode "4" posts a "reward_show" event;
                                                // modes "1" and "8" notify paymentListener, and any
                                                // other mode does nothing.
                                                if (TextUtils.equals("4", modeId)) {
                                                    EventBus.postEvent("reward_show");
                                                } else if (TextUtils.equals("1", modeId) || TextUtils.equals("8", modeId)) {
                                                    paymentListener.onSuccess(null, paymentInfo);
                                                }
                                            } else if (payResult.getErrorCode() == -1) {//其他
                                                try {
                                                    // The failure screen is looked up by name, so if
                                                    // that class is absent only a stack trace is
                                                    // printed.
                                                    Class<?> activityClazz = Class.forName("com.norveza.recharge.RechargeFailedActivity");
                                                    Intent rechargeFailedActivity = new Intent(mContext, activityClazz);
                                                    ActivityNavigator.startActivity(mContext, rechargeFailedActivity);
                                                } catch (ClassNotFoundException e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                String msg = payResult.getErrorMsg();
                                                if (!TextUtils.isEmpty(msg)) {
                                                    ToastUtils.show(msg);
                                                }
                                            }
                                        }
                                    }
                                }, callExternalListener);
                    } else {
                        // The parser and callback must be set on the controller before payByMode
                        // so the response is parsed and delivered through them.
                        rechargeRequester
                                .setResponseParser(orderInfo.getOrderResultParser());
                        rechargeRequester.setCallback(orderInfo.getRechargeResult());
                        rechargeRequester.payByMode(orderInfo.getUserId(),
                                "6", modeId, rewardCoinCount,
                                callExternalListener);
                    }
                }
            } else {
                // Offline reward recharges only show a network error toast.
                ToastUtils.show(mContext.getResources().getString(R.string.net_error_text));
            }
        }
    }

    /**
     * 模式点击处理
     *
     * @param mode
     */
    public void handleModeClick(BookBuyInfo mode) {
        // Requires a non-null mode; each known id opens the matching price screen and records its
        // own event and entrance tag, "5" opens the web recharge, and unknown ids do nothing.
        String modeId = mode.getModeId();
        if ("1".equals(modeId)) {
            startPriceActivity(modeId);

            EventStatistics.onEvent("405");
            EntrManager.recordEntrance(mContext.getClass().getSimpleName(),
                    "rp_b7", EntrManager.getEntrance(), "", "",
                    "ps".equals(EntrManager.getEntrance()) ? EntrManager
                            .getEntranceExtra() : "");
        } else if ("2".equals(modeId)) {
            startPriceActivity(modeId);

            EventStatistics.onEvent("409");
            EntrManager.recordEntrance(mContext.getClass().getSimpleName(),
                    "rp_b10", EntrManager.getEntrance(), "", "",
                    "ps".equals(EntrManager.getEntrance()) ? EntrManager
                            .getEntranceExtra() : "");
        } else if ("3".equals(modeId)) {
            startPriceActivity(modeId);

            EventStatistics.onEvent("407");
            EntrManager.recordEntrance(mContext.getClass().getSimpleName(),
                    "rp_b11", EntrManager.getEntrance(), "", "",
                    "ps".equals(EntrManager.getEntrance()) ? EntrManager
                            .getEntranceExtra() : "");
        } else if ("4".equals(modeId)) {
            startPriceActivity(modeId);

            EventStatistics.onEvent("406");
            EntrManager.recordEntrance(mContext.getClass().getSimpleName(),
                    "rp_b9", EntrManager.getEntrance(), "", "",
                    "ps".equals(EntrManager.getEntrance()) ? EntrManager
                            .getEntranceExtra() : "");
        } else if ("5".equals(modeId)) {
            openWebRecharge(mode);
        } else if ("8".equals(modeId)) {
            startPriceActivity(modeId);
            StatisticsAgent.recordEvent("PayQQActivity", "re_c_qq_b");
        }
    }

    /**
     * @param modeId
     * @Title: startPriceActivity
     * @Description: 打开充值价格页面
     */
    private void startPriceActivity(String modeId) {
        // An empty mode id starts nothing.
        if (!TextUtils.isEmpty(modeId)) {
            Intent intent = null;

            try {
                // Modes "1", "4" and "8" set pay mode 2 and open the price screen; any other id
                // sets pay mode 1 and opens the card price screen.
                if ("1".equals(modeId) || "4".equals(modeId) || "8".equals(modeId)) {
                    RechargeManager.getInstance().setPayMode(2);
                    Class<?> rechargePriceActivity = Class.forName("com.norveza.recharge.RechargePriceActivity");
                    intent = new Intent(this.mContext, rechargePriceActivity);
                } else {
                    RechargeManager.getInstance().setPayMode(1);
                    Class<?> rechargeCardActivity = Class.forName("com.norveza.recharge.RechargeCardPriceActivity");
                    intent = new Intent(this.mContext, rechargeCardActivity);
                }
            } catch (Exception e) {
                // Both screens are loaded by name; if the lookup fails the method returns without
                // starting anything.
                e.printStackTrace();
                return;
            }
            if (paymentInfo != null) {
                if (isMonthlyOrder()) {
                    intent.putExtra("IS_MONTHLY", true);
                }
                intent.putExtra("paymentInfo", paymentInfo);
            }
            intent.putExtra("modeId", modeId);
            // Started for result with request code 50, carrying the mode id and, when present, the
            // payment info and a monthly flag.
            ActivityNavigator.startActivityForResult(this.mContext, intent, 50);
        }
    }

    private void openWebRecharge(BookBuyInfo mode) {
        // The pay mode and statistics are recorded even when no page opens because payment info or
        // the external listener is missing.
        RechargeManager.getInstance().setPayMode(3);
        String url = PayUrlProvider.getRechargeRecordUrl();
        if (paymentInfo != null) {
            if (callExternalListener != null) {
                callExternalListener.openPayRdoWebActivity(mContext, 1004, url, mode.getTitle(),
                        isMonthlyOrder(), paymentInfo);
            }
        }

        EventStatistics.onEvent("408");
        EntrManager.recordEntrance(mContext.getClass().getSimpleName(),
                "rp_b8", EntrManager.getEntrance(), "", "", "");
    }

    private void reportRechargeResult(String modeId) {
        // Maps each known mode id to a distinct result event; unknown ids record nothing.
        String agentTag = "MainActivity";
        if ("1".equals(modeId)) {
            StatisticsAgent.recordEvent(agentTag, "re_ali_r");
        } else if ("2".equals(modeId)) {
            StatisticsAgent.recordEvent(agentTag, "re_c_r");
        } else if ("3".equals(modeId)) {
            StatisticsAgent.recordEvent(agentTag, "re_g_r");
        } else if ("4".equals(modeId)) {
            StatisticsAgent.recordEvent(agentTag, "re_wx_r");
        } else if ("5".equals(modeId)) {
            StatisticsAgent.recordEvent(agentTag, "re_p_r");
        } else if ("8".equals(modeId)) {
            StatisticsAgent.recordEvent(agentTag, "re_qq_r");
        }
    }

    /**
     * 当前订单是否为包月订单
     */
    private boolean isMonthlyOrder() {
        // Needs a non-null paymentInfo, since it is dereferenced without a check.
        OrderInfo orderInfo = paymentInfo.getOrderInfo();
        if (orderInfo != null) {
            return PaymentBusinessType.PAYMENT_BUSINESS_BUY_MONTHLY == orderInfo
                    .getPaymentBusinessType();
        }
        return false;
    }

    private void requestRecharge(BookBuyInfo mode) {
        // The network check runs before the null-mode check, so an offline click always shows the
        // toast.
        if (!NetworkUtils.isNetworkConnected(AppContext.getContext())) {
            ToastUtils.show(AppContext.getContext().getString(
                    R.string.net_error_text));
            return;
        }

        if (mode == null) {
            return;
        }
        final PayServiceParams params = new PayServiceParams();
        // The user id is filled through the session callback; if the callback does not call
        // setUserId during getUserMessage, the uid stays unset.
        if (callExternalListener != null) {
            callExternalListener
                    .getUserMessage(new UserSessionAdapter() {
                        @Override
                        public void setUserId(String userId) {
                            params.setUid(userId);
                        }
                    });
        }
        // The mode's own amount is the default; only the live-gift branch may replace it.
        params.setAmount(mode.getAmount());

        if (paymentInfo != null) {
            if (isMonthlyOrder()) {
                // 包月支付方式，type为3
                params.setPayType("3");
            } else if (isLiveGiftOrder(true)) {
                // 买V币走的livegift订单，payType为4
                params.setPayType("4");
                // 设置实际购买V币支付的数量
                float vAmount = NetworkUtils.parseFloat(rechargeModeItemPrice);
                // The item price divided by the mode's rate, rounded to 2 places; e.g. price "100"
                // with rate 10 gives 10.0, and a result of 0 or less keeps the mode's amount.
                float rechargeAmount = vAmount / mode.getRate();
                float rechargeFixedAmount = NetworkUtils.round(rechargeAmount, 2);
                if (rechargeFixedAmount > 0) {
                    params.setAmount(String.valueOf(rechargeFixedAmount));
                }
            }
        }

        if (null == rechargeService) {
            rechargeService = new PayServiceHelper(mContext);
        }

        // Mode "4" is sent only when the Weixin app is installed; mode "1" goes to payByAlipay and
        // "8" to payByQQWallet, and any other id sends no request.
        if (TextUtils.equals("4", mode.getModeId())) {
            if (!WeixinUtils.isWeixinInstalled(mContext)) {
                ToastUtils.show(mContext.getResources().getString(R.string.request_weixin_fail));
                StatisticsAgent.recordEvent("MainActivity", "wxp_uil1");
            } else {
                rechargeService.payByWeixin(params, new PayCallback() {
                            @Override
                            public void onPayFinished(PayResult payResult) {
                                handleRechargeResult(payResult, mode);
                            }
                        }
                        , callExternalListener);
            }
        } else if (TextUtils.equals("1", mode.getModeId())) {
            rechargeService.payByAlipay(params, new PayCallback() {
                        @Override
                        public void onPayFinished(PayResult payResult) {
                            handleRechargeResult(payResult, mode);
                        }
                    }
                    , callExternalListener);
        } else if (TextUtils.equals("8", mode.getModeId())) {
            rechargeService.payByQQWallet(params, new PayCallback() {
                        @Override
                        public void onPayFinished(PayResult payResult) {
                            handleRechargeResult(payResult, mode);
                        }
                    }
                    , callExternalListener);
        }
    }

    private void handleRechargeResult(PayResult payResult, final BookBuyInfo mode) {
        // A null result is ignored, so no outcome reaches the listener.
        if (payResult != null) {
            if (payResult.getErrorCode() == 4) {//无效用户
                if (callExternalListener != null) {
                    callExternalListener.getUserMessage(
                            new UserSessionAdapter() {
                                @Override
                                public boolean isLoggedIn() {
                                    return true;
                                }

                                @Override
                                public int getSuccessCode() {
                                    // With success code 203 the session callback may call
                                    // setVipEnabled; when it passes true, the same mode is paid
                                    // again through requestRecharge.
                                    return 203;
                                }

                                @Override
                                public void setVipEnabled(boolean enabled) {
                                    if(enabled) {
                                        requestRecharge(mode);
                                    }
                                }
                            });

                }
            } else if (payResult.getErrorCode() == 0) {//成功
                if (rechargeListener != null) {
                    // Loading is cleared before the success report so the caller sees the final
                    // state; success is reported with the monthly flag only when payment info
                    // exists.
                    rechargeListener.setLoading(false);
                    rechargeListener.onPaymentResult(true, paymentInfo != null && isMonthlyOrder(), paymentInfo);
                    //记录支付成功
                    StatisticsAgent.recordEvent("ReadActivity", "bp_drr_r_s");
                }
            } else if (payResult.getErrorCode() == -1) {//其他
                // Error -1 reports failure without a toast.
                if (rechargeListener != null) {
                    rechargeListener.onPaymentResult(false, isMonthlyOrder(), paymentInfo);
                }
            } else {
                if (rechargeListener != null) {
                    rechargeListener.onPaymentResult(false, isMonthlyOrder(), paymentInfo);
                }
                // Live-gift orders with a price get no toast; others show a fixed failure text for
                // code 1, or the server's message when it is non-empty.
                if (!isLiveGiftOrder(true)) {
                    if (1 == payResult.getErrorCode()) {
                        ToastUtils.show(AppContext.getContext().getResources().getString(R.string.pay_title_fail));
                    } else {
                        String msg = payResult.getErrorMsg();
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtils.show(msg);
                        }
                    }
                }
            }
        }
    }

}
