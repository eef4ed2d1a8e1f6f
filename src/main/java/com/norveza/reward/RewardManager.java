/*
 * Drives a book-coin reward flow for one Activity. init must run first, because it stores the
 * activity and callbacks and creates the UiHandler and RewardApi that later steps use. startReward
 * compares the user's balance with the reward price and opens either a purchase PaymentDialog or a
 * recharge PaymentDialog. Confirming either dialog calls requestReward, which closes the dialog,
 * shows loading and submits through RewardApi; the reply returns to handleMessage on mHandler. A
 * good reply opens RewardCommentDialog and notifies the RewardStateListener, while failures may
 * reopen the payment dialog or the login page, and string events from EventBus can re-enter the
 * flow through the shared mRewardData and paymentDialog.
 */
package com.norveza.reward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.login.LoginParams;
import com.norveza.activity.PayRdoDetailsWebActivity;
import com.norveza.activity.PayRdoWebActivity;
import com.norveza.activity.bookshelf.action.BookshelfEnterAction;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.android.app.AppContext;
import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.event.EventBus;
import com.norveza.android.utils.event.EventMessage;
import com.norveza.android.utils.event.Subscribe;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.UiHandler;
import com.norveza.base.common.UiHandler.HandlerCallback;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.controller.main.R;
import com.norveza.database.model.UserInfo;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PayableResult;
import com.norveza.payment.bean.PaymentBusinessType;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.bean.PaymentType;
import com.norveza.payment.bean.PaymentViewData;
import com.norveza.payment.listener.CallExternalListenerImpl;
import com.norveza.payment.listener.PaymentListener;
import com.norveza.payment.listener.UserSessionAdapter;
import com.norveza.payment.recharge.RechargeManager;
import com.norveza.payment.reward.RewardData;
import com.norveza.payment.model.PaymentCalculator;
import com.norveza.payment.view.PaymentDialog;
import com.norveza.recharge.RechargeFailedActivity;
import com.norveza.recharge.report.ReportManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * 书币打赏弹框管理类
 */
public class RewardManager implements HandlerCallback {

    private static final String TAG = "reward";

    /**
     * Created in init; submitReward posts its reply to mHandler.
     */
    private RewardApi rewardRequester;

    private Activity mActivity;
    /**
     * Set true when startReward begins and cleared when a payment dialog reports that it is
     * showing, so it covers the gap before a dialog appears.
     */
    private boolean rewardInProgress = false;

    /**
     * Created lazily by showLoading and reused for later requests.
     */
    private LoadingDialog loadingDialog = null;
    /**
     * The payment dialog currently in use. showPurchaseDialog and showRewardPayment skip opening a
     * new one while it is visible, and showRechargeDialog dismisses it first.
     */
    private PaymentDialog paymentDialog;

    private RewardCallback rewardCallback;
    private RewardStateListener rewardListener;

    /**
     * Reward being processed. It is set by startReward, showRewardPayment and requestReward and
     * read by the dialog listeners, the result handler and the event handler.
     */
    private RewardData mRewardData;
    /**
     * Delivers RewardApi replies to handleMessage through the HandlerCallback interface.
     */
    private UiHandler mHandler;

    /**
     * 初始化
     */
    public void init(Activity activity, RewardCallback rewardCallback, RewardStateListener rewardListener) {
        this.rewardCallback = rewardCallback;
        this.rewardListener = rewardListener;
        this.mActivity = activity;
        // requestReward needs this handler and the requester created below, so init must precede
        // startReward.
        mHandler = new UiHandler(this);
        rewardRequester = new RewardApi();
    }

    /**
     * 打赏流程是否执行
     */
    public boolean isRewardInProgress() {
        return rewardInProgress;
    }

    /**
     * 开始打赏流程
     */
    public void startReward(final RewardData rewardData, UserInfo userInfo) {
        // Marked before any dialog exists; a dialog's isDialogShowing(true) callback clears it.
        rewardInProgress = true;
        mRewardData = rewardData;
        // A null reward or an empty price gives a price of 0, so any balance of at least 0 leads
        // to the purchase dialog. Non-numeric text makes Float.parseFloat throw
        // NumberFormatException.
        float payMoney = 0f;
        if (rewardData != null && !TextUtils.isEmpty(rewardData.getRewardPrice())) {
            payMoney = Float.parseFloat(rewardData.getRewardPrice());
        }
        float balance = 0f;
        // userInfo must be non-null; an empty balance counts as 0.
        if (!TextUtils.isEmpty(userInfo.getBalance())) {
            balance = Float.parseFloat(userInfo.getBalance());
        }
        //余额大于等于本次支付时展示购买弹框，否则展示充值弹框
        if (balance > payMoney || CommonUtils.isEqual(balance, payMoney)) {
            showPurchaseDialog(balance, payMoney);
        } else {
            showRewardPayment(rewardData, balance, payMoney);
        }
    }

    /**
     * 余额足够时展示购买弹框
     */
    private void showPurchaseDialog(final float balance, final float payMoney) {
        // Dialog work is posted to the UI thread, so the visibility check runs there after the
        // post, not at call time.
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isPaymentDialogShowing()) {
                    UserInfo userInfo = AccountManager.getInstance().getCurrentUser();
                    // Payable amount is computed from the balance, a zero second argument and the
                    // price.
                    PayableResult payableResult = PaymentCalculator.calculatePayable(balance, 0f, payMoney);
                    RechargeManager.getInstance().setRechargeType(6);
                    PaymentInfo paymentInfo = new PaymentInfo();
                    PaymentViewData paymentViewData = new PaymentViewData();
                    OrderInfo orderInfo = new OrderInfo();
                    // Title is the reward_tip string plus the URL-decoded book name, e.g. "A%20B"
                    // becomes "A B". A non-empty content replaces the whole title, and a null
                    // mRewardData leaves no title.
                    String bookName = NorvezaApplication.getContext().getResources().getString(R.string.reward_tip);
                    if (mRewardData != null) {
                        try {
                            if (!TextUtils.isEmpty(mRewardData.getBname())) {
                                bookName += URLDecoder.decode(mRewardData.getBname(), "UTF-8");
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        String content = mRewardData.getContent();
                        if (!TextUtils.isEmpty(content)) {
                            bookName = content;
                        }
                    } else {
                        bookName = null;
                    }
                    orderInfo.setBookName(bookName);
                    orderInfo.setPrice(String.valueOf(payMoney));
                    orderInfo.setBookId(mRewardData != null ? mRewardData.getBookId() : null);
                    orderInfo.setUserId(userInfo.getUserId());
                    orderInfo.setPaymentBusinessType(PaymentBusinessType.PAYMENT_BUSINESS_REWARD);
                    orderInfo.setPreventUnauthorizedOrderId(mRewardData != null ? mRewardData.getOrderId() : null);
                    paymentViewData.setIsNeedRefreshBalance(true);
                    paymentInfo.setPaymentViewData(paymentViewData);
                    paymentInfo.setPayableResult(payableResult);
                    paymentInfo.setPaymentType(PaymentType.PAYMENT_BUY_TYPE);
                    paymentInfo.setOrderInfo(orderInfo);
                    paymentInfo.setRewardData(mRewardData);
                    paymentDialog = new PaymentDialog(mActivity, paymentInfo);
                    paymentDialog.setCallExternalListenerImpl(mCallExternalListenerImpl);
                    // Confirming calls requestReward. Cancel and the back key both go to
                    // reportRewardCancel, which reports only when all three ids are present.
                    paymentDialog.setPaymentListener(new PaymentListener() {
                        @Override
                        public void onStart() {
                            requestReward(mRewardData);
                        }

                        @Override
                        public void onCancel() {
                            if (mRewardData != null) {
                                reportRewardCancel(mRewardData.getRewardId(), mRewardData.getAuthor(), mRewardData.getBookId());
                            }
                        }

                        @Override
                        public void isDialogShowing(boolean isShowing) {
                            // Only showing=true clears the in-progress flag; a hide leaves it
                            // unchanged.
                            if (isShowing) {
                                rewardInProgress = false;
                            }
                        }

                        @Override
                        public void onClick(int keyCode, KeyEvent event) {
                            onDialogKey(keyCode, event);
                        }
                    });
                    paymentDialog.show();
                }
            }
        });

    }

    /**
     * 显示loading
     */
    private void showLoading() {
        // Built once and made non-cancelable, so back cannot close it while a request is pending.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(mActivity);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(mActivity.getResources().getString(R.string.reward_request_loading));
    }

    /**
     * 隐藏loading
     */
    private void dismissLoading() {
        // Does nothing when the loading dialog was never created or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 提交打赏请求
     */
    private void requestReward(RewardData rewardData) {
        // The payment dialog is closed before loading starts. The reply comes back later on
        // mHandler as message 1 and is handled by handleMessage.
        mRewardData = rewardData;
        dismissPaymentDialog();
        showLoading();
        rewardRequester.submitReward(rewardData, mHandler);
    }

    /**
     * Shared listener for the recharge payment dialog from showRewardPayment. Unlike the inline
     * listeners, it also handles onSuccess by going straight to the success dialog.
     */
    private PaymentListener paymentListener = new PaymentListener() {
        @Override
        public void onStart() {
            requestReward(mRewardData);
        }

        @Override
        public void onSuccess(Object userInfo, Object readControl) {
            showRewardSuccess();
        }

        @Override
        public void onCancel() {
            if (mRewardData != null) {
                reportRewardCancel(mRewardData.getRewardId(), mRewardData.getAuthor(), mRewardData.getBookId());
            }
        }

        @Override
        public void isDialogShowing(boolean isShowing) {
            if (isShowing) {
                rewardInProgress = false;
            }
        }

        @Override
        public void onClick(int keyCode, KeyEvent event) {
            onDialogKey(keyCode, event);
        }
    };

    /**
     * 支付弹框是否展示中
     */
    private boolean isPaymentDialogShowing() {
        return this.paymentDialog != null && this.paymentDialog.isShowing();
    }

    /**
     * 消失支付弹框
     */
    private void dismissPaymentDialog() {
        if (this.paymentDialog != null && this.paymentDialog.isShowing()) {
            this.paymentDialog.dismiss();
        }
    }

    /**
     * Connects the payment dialog back to app services: login, activity navigation, status
     * reporting and web pages.
     */
    private CallExternalListenerImpl mCallExternalListenerImpl = new CallExternalListenerImpl() {
        @Override
        public void getUserMessage( final UserSessionAdapter paymentListenerBundle) {
            // Copies the current user's balance and id into the adapter. When the adapter reports
            // a logged-in state, success code 201 starts an automatic login and 200 also shows the
            // login page, both with request code -1.
            UserInfo userInfo = AccountManager.getInstance().
                    getCurrentUser();
            paymentListenerBundle.setUserName(userInfo.getBalance());
            paymentListenerBundle.setUserId(userInfo.getUserId());
            if (paymentListenerBundle.isLoggedIn() && paymentListenerBundle.isLoggedIn()) {

                if (paymentListenerBundle.getSuccessCode() == 201) {
                    LoginParams loginParams = new LoginParams.LoginRequestBuilder()
                            .setLoginType(201)
                            .setAutoLogin(true)
                            .build();
                    AccountManager.getInstance().
                            login(mActivity, loginParams, null, -1);
                } else if (paymentListenerBundle.getSuccessCode() == 200) {
                    LoginParams loginParams = new LoginParams.LoginRequestBuilder()
                            .setLoginType(200)
                            .setShowLoginPage(true)
                            .setAutoLogin(true)
                            .build();
                    AccountManager.getInstance().
                            login(mActivity, loginParams, null, -1);
                }
            }
        }

        @Override
        public void openActivity(Context context, int openTargetActivity, String data, String userId) {

            // Target 1000 opens RechargeFailedActivity and 1002 opens the recharge mode screen;
            // other values do nothing.
            switch (openTargetActivity) {
                case 1000:
                    Intent intent = new Intent(context, RechargeFailedActivity.class);
                    ActivityNavigator.start(context, intent);
                    break;
                case 1002:
                    // context must be an Activity here, or the cast throws ClassCastException.
                    RechargeManager.getInstance().openRechargeModeActivity((Activity) context, null);
                    break;
            }
        }

        @Override
        public void clearEnterActionId() {
            BookshelfEnterAction.clearEnterActionId();
        }

        @Override
        public void recordStatus(HashMap<String, String> hashMap, int code) {
            ReportManager.report(hashMap, code);
        }

        @Override
        public void openPayRdoWebActivity(Activity activity, int i, String url, String title, final boolean needUserInfo,
                                          PaymentInfo paymentInfo) {
            // 1004 opens PayRdoWebActivity and 1006 opens PayRdoDetailsWebActivity with an extra
            // true flag; other values are ignored.
            switch (i) {
                case 1004:
                    PayRdoWebActivity.start(activity, url, title, needUserInfo, paymentInfo);
                    break;
                case 1006:
                    PayRdoDetailsWebActivity.start(activity, url, title, needUserInfo, true, paymentInfo);
                    break;
            }
        }
    };


    /**
     * 获取用户余额，再次执行支付
     */
    private void recheckBalanceAndPay() {
        // Reads the current user's balance again instead of reusing the value from startReward. It
        // then always shows the recharge payment dialog, whether or not the new balance covers the
        // price, and it requires mRewardData to be non-null.
        UserInfo userInfo = AccountManager.getInstance().getCurrentUser();
        float balance = 0f;
        if (!TextUtils.isEmpty(userInfo.getBalance())) {
            balance = Float.parseFloat(userInfo.getBalance());
        }
        float payMoney = 0f;
        if (!TextUtils.isEmpty(mRewardData.getRewardPrice())) {
            payMoney = Float.parseFloat(mRewardData.getRewardPrice());
        }
        showRewardPayment(mRewardData, balance, payMoney);
    }

    /**
     * 展示充值弹框
     */
    private void showRechargeDialog() {
        // Reached from the reward_show_recharging event. Unlike showRewardPayment, it runs on the
        // calling thread, dismisses any current dialog instead of skipping, and needs mRewardData
        // to be non-null.
        dismissPaymentDialog();
        PaymentInfo paymentInfo = new PaymentInfo();
        UserInfo userInfo = AccountManager.getInstance().getCurrentUser();
        float balance = 0f;
        if (!TextUtils.isEmpty(userInfo.getBalance())) {
            balance = Float.parseFloat(userInfo.getBalance());
        }
        float payMoney = 0f;
        if (!TextUtils.isEmpty(mRewardData.getRewardPrice())) {
            payMoney = Float.parseFloat(mRewardData.getRewardPrice());
        }
        PayableResult payableResult = PaymentCalculator.calculatePayable(balance, 0f, payMoney);
        RechargeManager.getInstance().setRechargeType(6);
        OrderInfo orderInfo = new OrderInfo();
        String bookName = NorvezaApplication.getContext().getResources().getString(R.string.reward_tip);
        try {
            if (!TextUtils.isEmpty(mRewardData.getBname())) {
                bookName += URLDecoder.decode(mRewardData.getBname(), "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        orderInfo.setBookName(bookName);
        orderInfo.setPrice(String.valueOf(userInfo.getBalance()));
        orderInfo.setPayMode(1);
        orderInfo.setPrice(mRewardData.getRewardPrice());
        orderInfo.setPaymentBusinessType(PaymentBusinessType.PAYMENT_BUSINESS_REWARD);
        paymentInfo.setOrderInfo(orderInfo);
        paymentInfo.setPayableResult(payableResult);
        paymentInfo.setPaymentViewData(new PaymentViewData());
        // Opens in PAYMENT_RECHARGING_TYPE mode, unlike the PAYMENT_RECHARGE_TYPE used by
        // showRewardPayment.
        paymentInfo.setPaymentType(PaymentType.PAYMENT_RECHARGING_TYPE);
        paymentInfo.setRewardData(mRewardData);
        paymentDialog = new PaymentDialog(mActivity, paymentInfo);
        paymentDialog.setCallExternalListenerImpl(mCallExternalListenerImpl);
        // Same behaviour as the purchase dialog's listener: confirm submits, and cancel or back
        // reports the cancel.
        paymentDialog.setPaymentListener(new PaymentListener() {
            @Override
            public void onStart() {
                requestReward(mRewardData);
            }

            @Override
            public void onCancel() {
                if (mRewardData != null) {
                    reportRewardCancel(mRewardData.getRewardId(), mRewardData.getAuthor(), mRewardData.getBookId());
                }
            }

            @Override
            public void isDialogShowing(boolean isShowing) {
                if (isShowing) {
                    rewardInProgress = false;
                }
            }

            @Override
            public void onClick(int keyCode, KeyEvent event) {
                onDialogKey(keyCode, event);
            }

        });
        paymentDialog.show();
    }

    /**
     * 通知监听器
     */
    private void notifyRewardResult(boolean result) {
        // The listener is optional; with none set, the result is dropped.
        if (rewardListener != null) {
            rewardListener.onStateChanged(result);
        }
    }

    /**
     * 处理打赏请求结果
     */
    @Override
    public void handleMessage(Message msg) {
        // Only what 1, the reply from RewardApi.submitReward, is handled; other messages are
        // ignored.
        switch (msg.what) {
            case 1:
                //打赏请求返回
                dismissLoading();
                // The result is read from the message bundle under the key "requsetRewardSucess",
                // which must match the key the sender writes.
                RewardResult rewardResult = (RewardResult) msg.getData().get("requsetRewardSucess");
                // Success needs a non-null result, state 200 and non-null data. The returned id is
                // stored on mRewardData before the comment dialog opens, so that dialog and later
                // cancel reports see it.
                if (rewardResult != null && rewardResult.getState() == 200 && rewardResult.getData() != null) {
                    StatisticsAgent.recordEvent("MainActivity", "re_s");
                    mRewardData.setRewardId(rewardResult.getData().getId());
                    showRewardSuccess();
                    StatisticsAgent.recordEvent("MainActivity", "re_s_c");
                    notifyRewardResult(true);
                    EventBus.post(new EventMessage());
                } else {
                    // On failure the listener hears false and the payment dialog closes. State
                    // 20201 reopens the recharge payment dialog with a fresh balance, and 20001
                    // opens login. A null result shows no toast.
                    notifyRewardResult(false);
                    dismiss();
                    if (rewardResult != null) {
                        ToastUtils.showToast(rewardResult.getMessage());
                        if (rewardResult.getState() == 20201) {
                            recheckBalanceAndPay();
                        } else if (rewardResult.getState() == 20001) {
                            openLoginForReward();
                        }
                    }
                }
        }
    }

    /**
     * 用户没有被登录，打开登录页
     */
    public void openLoginForReward() {
        // Automatic login with type 201 and request code 100, unlike the -1 used from the payment
        // dialog.
        StatisticsAgent.recordEvent("MainActivity", "re_s_l");
        LoginParams loginParams = new LoginParams.LoginRequestBuilder()
                .setLoginType(201)
                .setAutoLogin(true)
                .build();
        AccountManager.getInstance().
                login(mActivity, loginParams, null, 100);
    }

    /**
     * Receives string events once this object is registered, through registerEventBus or
     * showRewardPayment. reward_show opens the success dialog, reward_show_recharging opens the
     * recharge dialog, and reward_request resubmits mRewardData.
     */
    @Subscribe
    public void onEventMainThread(String str) {
        if ("reward_show".equals(str)) {
            showRewardSuccess();
            EventBus.post(new EventMessage());
        } else if ("reward_show_recharging".equals(str)) {
            showRechargeDialog();
        } else if ("reward_request".equals(str)) {
            requestReward(mRewardData);
        }
    }

    /**
     * 注册eventbus
     */
    public void registerEventBus() {
        EventBus.register(this);
    }

    /**
     * Closes the payment dialog and posts an EventMessage, then opens RewardCommentDialog with the
     * current mRewardData and rewardCallback.
     */
    private void showRewardSuccess() {
        dismiss();
        EventBus.post(new EventMessage());
        RewardCommentDialog commentDialog = new RewardCommentDialog(mActivity, mRewardData, rewardCallback);
        commentDialog.show();
    }

    /**
     * 余额不足时展示充值支付弹框
     */
    private void showRewardPayment(final RewardData rewardData, final float balance, final float payMoney) {
        // When a payment dialog is already visible, everything is skipped, including storing
        // rewardData and registering on EventBus.
        if (!isPaymentDialogShowing()) {
            mRewardData = rewardData;
            // Registers this manager so that string events sent while the recharge dialog is open
            // reach onEventMainThread.
            EventBus.register(this);
            CommonUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UserInfo userInfo = AccountManager.getInstance().getCurrentUser();
                    PayableResult payableResult = PaymentCalculator.calculatePayable(balance, 0f, payMoney);
                    RechargeManager.getInstance().setRechargeType(6);
                    PaymentInfo paymentInfo = new PaymentInfo();
                    PaymentViewData paymentViewData = new PaymentViewData();
                    OrderInfo orderInfo = new OrderInfo();
                    orderInfo.setBookName(AppContext.getInstance().getResources().getString(R.string.reward_recharge_dialog_tile));
                    orderInfo.setPrice(String.valueOf(payMoney));
                    // rewardData must be non-null here, unlike in showPurchaseDialog.
                    orderInfo.setBookId(rewardData.getBookId());
                    orderInfo.setUserId(userInfo.getUserId());
                    orderInfo.setPaymentBusinessType(PaymentBusinessType.PAYMENT_BUSINESS_REWARD);
                    orderInfo.setPreventUnauthorizedOrderId(mRewardData.getOrderId());
                    paymentViewData.setIsNeedRefreshBalance(true);
                    paymentInfo.setPaymentViewData(paymentViewData);
                    paymentInfo.setPayableResult(payableResult);
                    paymentInfo.setPaymentType(PaymentType.PAYMENT_RECHARGE_TYPE);
                    paymentInfo.setOrderInfo(orderInfo);
                    paymentInfo.setRewardData(mRewardData);
                    paymentDialog = new PaymentDialog(mActivity, paymentInfo);
                    // Uses the shared paymentListener, whose onSuccess opens the success dialog.
                    paymentDialog.setPaymentListener(paymentListener);
                    paymentDialog.setCallExternalListenerImpl(mCallExternalListenerImpl);
                    paymentDialog.show();
                }
            });
        }
    }

    /**
     * Closes only the payment dialog; the loading dialog is closed by dismissLoading.
     */
    private void dismiss() {
        dismissPaymentDialog();
    }

    /**
     * 支付弹窗按键监听
     */
    private void onDialogKey(int keyCode, KeyEvent event) {
        // Counts only the first key-down of the back key, so a held key reports one cancel per
        // press.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (mRewardData != null) {
                reportRewardCancel(mRewardData.getRewardId(), mRewardData.getAuthor(), mRewardData.getBookId());
            }
        }
    }

    /**
     * 上报取消支付
     */
    private void reportRewardCancel(String rewardId, String authorId, String bookId) {
        // Any empty id skips the report. For example, a reward whose id has not been set yet
        // produces no report.
        if (TextUtils.isEmpty(rewardId) || TextUtils.isEmpty(authorId) || TextUtils.isEmpty(bookId)) {
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "1");
        map.put("code", "201");
        map.put("rewardId", rewardId);
        map.put("authorId", authorId);
        map.put("bookId", bookId);
        // Sent with code 2 through ReportManager, followed by a statistics event.
        ReportManager.report(map, 2);
        StatisticsAgent.recordEvent("MainActivity", "sd_rwd_cel");
    }

    /**
     * 书币打赏弹框评论回调
     */
    public interface RewardCallback {
        /**
         * Handed to RewardCommentDialog by showRewardSuccess.
         */
        void onRewardSubmit(String content, String bookId, String rewardPrice);
    }
}
