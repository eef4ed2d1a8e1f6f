/*
 * Runs a monthly-subscription purchase for the order held in a PaymentInfo. checkPayable asks
 * BuyPresenter whether the order is payable from the amount the external listener reports, and
 * stores the PayableResult on the PaymentInfo. If it is payable, bindPayment lets the presenter
 * pay the order; otherwise startMonthlyPay builds PayServiceParams and sends them through the
 * PayServiceHelper channel that payMode selects. After an external payment, queryPayResult polls
 * the order state, and MonthlyPayView routes the answer to dispatchPayResult, onPayFailed or
 * onRechargeCancelled, which notify the dialog and payment listeners. payMode is shared state:
 * setPayMode must run before startMonthlyPay and queryPayResult for the chosen channel to be used
 * and queried.
 */
package com.norveza.payment.monthly;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.android.net.NetResponse;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.event.EventBus;
import com.norveza.android.utils.event.EventMessage;
import com.norveza.android.utils.preference.PreferenceHelper;
import com.norveza.base.common.MyTask;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.bean.ChapterBatchBeanInfo;
import com.norveza.bean.GivenInfo;
import com.norveza.bean.MonthlyBean;
import com.norveza.bean.MonthlyInfo;
import com.norveza.bean.MonthlyPayResultBean;
import com.norveza.payment.R;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PayableResult;
import com.norveza.payment.bean.PaymentBookType;
import com.norveza.payment.bean.PaymentBusinessType;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.buy.BuyPresenter;
import com.norveza.payment.listener.BuyResultAdapter;
import com.norveza.payment.listener.CallExternalListenerImpl;
import com.norveza.payment.listener.PaymentListener;
import com.norveza.payment.listener.UserSessionAdapter;
import com.norveza.payment.pricechange.PriceChangeView;
import com.norveza.payment.pricechange.PriceSource;
import com.norveza.payment.recharge.RechargeManager;
import com.norveza.payment.recharge.service.api.PayBodyParams;
import com.norveza.payment.recharge.service.api.PayCallback;
import com.norveza.payment.recharge.service.api.PayResult;
import com.norveza.payment.recharge.service.api.PayServiceHelper;
import com.norveza.payment.recharge.service.api.PayServiceParams;
import com.norveza.recharge.OrderStateModel;

import java.util.List;

class MonthlyPayModel {

    private static final String TAG = CommonUtils.buildTag("MonthlyPayModel");

    private static final String wxPayTag = "wx";
    private static final String zfbPayTag = "zfb";
    private static final String qqPayTag = "qq";

    // 决定默认支付方式
    private boolean autoPayFlag = true;
    /**
     * autoPayFlag is initialised first and is true, so payMode starts as "1". startMonthlyPay maps
     * that to payByAlipay and queryPayResult to the "zfb" tag, until setPayMode changes it.
     */
    private String payMode = autoPayFlag ? "1" : "4";
    private Context mContext;
    private PaymentListener paymentListener;
    private BuyResultAdapter dialogListener;
    private CallExternalListenerImpl externalListener;
    private PaymentInfo paymentInfo;

    /**
     * Created on the first startMonthlyPay call, which casts mContext to Activity, so the context
     * given to the constructor must be an Activity for external payments.
     */
    private PayServiceHelper rechargeService;
    /**
     * Created by queryPayResult on first use and reused for every later poll.
     */
    private OrderStateModel orderStatusService;
    /**
     * updatePaymentInfo replaces this with a presenter that has no payment listener, which is why
     * bindPayment sets the listener again before paying.
     */
    private BuyPresenter paymentPresenter;

    /**
     * Keeps the listeners for the result handlers below and builds the presenter used by
     * checkPayable and bindPayment.
     */
    MonthlyPayModel(Context context, PaymentInfo paymentInfo, BuyResultAdapter dialogListener,
                    PaymentListener paymentListener, CallExternalListenerImpl callListener) {
        mContext = context;
        this.paymentListener = paymentListener;
        this.dialogListener = dialogListener;
        externalListener = callListener;
        this.paymentInfo = paymentInfo;
        paymentPresenter = new BuyPresenter(mContext, paymentInfo, dialogListener, null);
        paymentPresenter.setPaymentListener(paymentListener);
    }

    /**
     * Balance path, used when checkPayable returned true. The listener and info are set on the
     * presenter first because updatePaymentInfo may have swapped in a fresh presenter since the
     * last call.
     */
    void bindPayment(final PaymentInfo newPaymentInfo) {
        paymentPresenter.setPaymentListener(paymentListener);
        paymentPresenter.setPaymentInfo(newPaymentInfo);
        paymentPresenter.payOrder(newPaymentInfo.getOrderInfo());
    }

    /**
     * External path. It returns without calling payCallback when paymentInfo or its order is
     * missing or the order is not a monthly purchase, so the caller gets no answer in those cases.
     */
    void startMonthlyPay(PaymentInfo paymentInfo, PayCallback payCallback, CallExternalListenerImpl callListener) {
        if (paymentInfo == null) {
            return;
        }
        final OrderInfo orderInfo = paymentInfo.getOrderInfo();
        if (orderInfo == null
                || orderInfo.getPaymentBusinessType() != PaymentBusinessType.PAYMENT_BUSINESS_BUY_MONTHLY) {
            return;
        }
        if (rechargeService == null) {
            rechargeService = new PayServiceHelper((Activity) mContext);
        }
        RechargeManager.getInstance().setPayMode(2);
        final float beanPrice;
        String price = orderInfo.getPrice();
        // For monthType 1 the charged amount is the order's money as given; for other types it is
        // derived from the price string by calcPayPrice.
        if (orderInfo.getMonthType() == 1) {
            beanPrice = orderInfo.getMoney();
        } else {
            beanPrice = calcPayPrice(price, orderInfo.getBeanList());
        }
        // The auto-renew choice comes from the "config" preference and defaults to on, so
        // monthlyAutoRenewSwitch is 1 unless false was stored.
        boolean autoRenewBuy = PreferenceHelper.getBoolean("config", "monthly_dialog_auto_buy", true);
        int monthlyAutoRenewSwitch = autoRenewBuy ? 1 : 0;
        PayParams payParams = new PayParams();
        payParams.bookId = orderInfo.getBookId();
        payParams.month = orderInfo.getMonth();
        // The order price is parsed with NetworkUtils.parseFloat, as in checkPayable.
        payParams.price = NetworkUtils.parseFloat(orderInfo.getPrice());
        payParams.givenType = orderInfo.getGivenType();
        payParams.givenAmount = orderInfo.getGivenAmout();
        payParams.beanIds = joinBeanIds(orderInfo.getBeanList());
        payParams.monthlyAutoRenewSwitch = monthlyAutoRenewSwitch;
        payParams.monthType = orderInfo.getMonthType();
        payParams.monthId = orderInfo.getMonthId();

        final PayServiceParams payServiceParams = new PayServiceParams();
        if (callListener != null) {
            callListener.getUserMessage(new UserSessionAdapter() {
                @Override
                public void setUserId(String uId) {
                    payServiceParams.setUid(uId);
                }
            });
        }

        // monthType 0 sends pay type "3" and monthType 1 sends "5"; any other monthType leaves the
        // pay type unset.
        if (orderInfo.getMonthType() == 0) {
            payServiceParams.setPayType("3");// 包月支付标识
        } else if (orderInfo.getMonthType() == 1) {
            payServiceParams.setPayType("5");// 包月支付标识
        }
        // The holder is read right after getUserMessage returns, so it stays an empty string
        // unless setUserId is called within that call; the same holds for the uid set on
        // payServiceParams above.
        final String[] uId = {""};
        if (callListener != null) {
            callListener.getUserMessage(new UserSessionAdapter() {
                @Override
                public void setUserId(String userId) {
                    uId[0] = userId;
                }
            });
        }
        String actionId = "";
        if (callListener != null) {
            actionId = callListener.getEnterActionId();
        }
        payServiceParams.setExtraParam(PayBodyParams.buildMonthlyPayBody(payParams, uId[0], actionId));
        // The channel is charged beanPrice, while payParams.price carries the raw order price
        // inside the extra body; e.g. beanPrice 23.0f is sent as "23.0".
        payServiceParams.setAmount(String.valueOf(beanPrice));
        payServiceParams.setShowLoading(false);
        int payType;
        // "1" gives payType 1 (payByAlipay), "4" gives 0 (payByWeixin) and "8" gives 2
        // (payByQQWallet). Any other value gives -1, so no payment starts and payCallback is never
        // invoked.
        switch (payMode) {
            case "1":
                payType = 1;
                break;
            case "4":
                payType = 0;
                break;
            case "8":
                payType = 2; // QQ支付
                break;
            default:
                payType = -1;
                break;
        }
        switch (payType) {
            case 0:
                rechargeService.payByWeixin(payServiceParams, payCallback, callListener);
                break;
            case 1:
                rechargeService.payByAlipay(payServiceParams, payCallback, callListener);
                break;
            case 2:
                rechargeService.payByQQWallet(payServiceParams, payCallback, callListener);
                break;
            default:
                break;
        }
    }

    /**
     * Joins bean ids with underscores: ids 12 and 34 build "12_34_", and removing the trailing
     * underscore leaves "12_34". A null or empty list gives "-1", and a statistics event is sent
     * whenever more than one bean is joined.
     */
    private String joinBeanIds(List<ChapterBatchBeanInfo> beanList) {
        StringBuilder buffer = new StringBuilder();
        String beanIds;
        if (beanList == null || beanList.isEmpty()) {
            beanIds = String.valueOf(-1);
        } else {
            for (ChapterBatchBeanInfo info : beanList) {
                buffer.append(info.getBeanId()).append("_");
            }
            if (buffer.lastIndexOf("_") > 0) {
                buffer.deleteCharAt(buffer.lastIndexOf("_"));
            }
            if (beanList.size() > 1) {
                StatisticsAgent.onEvent("ReadActivity", "r_bbms");
            }
            beanIds = buffer.toString();
        }
        return beanIds;
    }

    /**
     * Takes the price, subtracts the amount reported through setUserName and every selected bean's
     * price, divides by 10 and passes the result through NetworkUtils.round with 2. E.g. price
     * "300", reported "50" and one bean priced 20 give (300 - 70) / 10 = 23.0. An empty price
     * returns 0, and Float.parseFloat throws NumberFormatException if the price or the reported
     * value is not numeric.
     */
    private float calcPayPrice(String price, List<ChapterBatchBeanInfo> beanList) {
        if (TextUtils.isEmpty(price)) {
            return 0;
        }
        float amount = 0;
        final String[] amountStr = {""};
        if (externalListener != null) {
            externalListener.getUserMessage(new UserSessionAdapter() {
                @Override
                public void setUserName(String amount) {
                    amountStr[0] = amount;
                }
            });
        }

        if (!TextUtils.isEmpty(amountStr[0])) {
            amount = Float.parseFloat(amountStr[0]);
        }

        if (beanList != null && !beanList.isEmpty()) {
            for (ChapterBatchBeanInfo beanInfo : beanList) {
                amount += beanInfo.getBeanPrice();
            }
        }

        amount = (Float.parseFloat(price) - amount) / 10;
        amount = NetworkUtils.round(amount, 2);
        return amount;
    }

    /**
     * Parses the reported amount and the order price with NetworkUtils.parseFloat and lets the
     * presenter decide, together with the order's bean price. Only getPayable() == 1 counts as
     * payable. paymentInfo and its order are dereferenced without checks, so both must be
     * non-null.
     */
    boolean checkPayable(PaymentInfo paymentInfo) {
        final String[] amountStr = {""};
        if (externalListener != null) {
            externalListener.getUserMessage(new UserSessionAdapter() {
                @Override
                public void setUserName(String amount) {
                    amountStr[0] = amount;
                }
            });
        }
        float monthlyPrice;
        float currentAmount = NetworkUtils.parseFloat(amountStr[0]);
        monthlyPrice = NetworkUtils.parseFloat(paymentInfo.getOrderInfo().getPrice());
        // The presenter is pointed at this info first, because it may still hold the one from the
        // constructor or a previous call.
        paymentPresenter.setPaymentInfo(paymentInfo);
        PayableResult payableResult =
                paymentPresenter.calculatePayable(currentAmount, paymentInfo.getOrderInfo().getBeanPrice(), monthlyPrice);
        paymentInfo.setPayableResult(payableResult);
        return payableResult.getPayable() == 1;
    }

    /**
     * Only "1", "4" and "8" are recognised downstream. Any other value makes startMonthlyPay start
     * nothing and makes queryPayResult query with the "wx" tag.
     */
    void setPayMode(String payType) {
        payMode = payType;
    }

    /**
     * Later success and price-change handling read this paymentInfo. The new presenter gets its
     * payment listener only in bindPayment.
     */
    void updatePaymentInfo(PaymentInfo paymentInfo) {
        this.paymentInfo = paymentInfo;
        paymentPresenter = new BuyPresenter(mContext, paymentInfo, dialogListener, null);
    }

    /**
     * Shows msg, or the default failure text when msg is empty. It then reports
     * onBuyInfoLoaded(null), which closes MonthlyPayView's dialog, and onFail(null) to the payment
     * listener.
     */
    public void onPayFailed(String msg) {
        String tipMsg;
        if (TextUtils.isEmpty(msg)) {
            tipMsg = mContext.getString(R.string.monthlypay_patch_info_fail);
        } else {
            tipMsg = msg;
        }
        ToastUtils.showToast(tipMsg);
        if (dialogListener != null) {
            dialogListener.onBuyInfoLoaded(null);
        }
        if (paymentListener != null) {
            paymentListener.onFail(null);
        }
    }

    /**
     * Same closing sequence as onPayFailed, but it reports onCancel instead of onFail.
     */
    public void onRechargeCancelled() {
        ToastUtils.showToast("用户取消充值");
        if (dialogListener != null) {
            dialogListener.onBuyInfoLoaded(null);
        }
        if (paymentListener != null) {
            paymentListener.onCancel();
        }
    }

    /**
     * State 200 is success, 404 a price change, and 462 or 463 a failure that shows the server
     * message; any other state is a failure with the default text. When the pay result is null,
     * nothing is called and the dialog stays open.
     */
    public void dispatchPayResult(MonthlyBean monthlyBean) {
        final MonthlyPayResultBean payResultBean = monthlyBean.getPayResult();
        if (payResultBean != null) {
            switch (payResultBean.state) {
                case 200: // 开通成功
                    onPaySuccess(payResultBean);
                    break;
                case 404:
                    showPriceChangeDialog(payResultBean);
                    break;
                case 462:
                case 463:
                    String msg = payResultBean.message;
                    onPayFailed(msg);
                    break;
                default:
                    onPayFailed(null);
                    break;
            }
        }

    }

    /**
     * Each nested part of the server result is null-checked, so a missing part leaves its fields
     * unset. The dialog-closing callback and the EventBus post run even when paymentListener or
     * payResultBean is null.
     */
    public void onPaySuccess(MonthlyPayResultBean payResultBean) {
        if (paymentListener != null && payResultBean != null) {
            MonthlyPayPayBean.MonthlyPayPayInfo info = new MonthlyPayPayBean.MonthlyPayPayInfo();
            MonthlyPayPayBean.MonthlyInfo monthlyInfo = new MonthlyPayPayBean.MonthlyInfo();
            if (payResultBean.getMonthlyPayPayInfo() != null) {
                info.userInfo = payResultBean.getMonthlyPayPayInfo().getAccountMonthlyInfo();
            }
            // The month comes from the local order, not from the server result.
            monthlyInfo.month = paymentInfo.getOrderInfo().getMonth();
            if (payResultBean.getMonthlyPayPayInfo() != null && payResultBean.getMonthlyPayPayInfo().getMonthlyInfo() != null) {
                monthlyInfo.setType(payResultBean.getMonthlyPayPayInfo().getMonthlyInfo().getType());
                GivenInfo[] bodyGivenInfo = payResultBean.getMonthlyPayPayInfo().getMonthlyInfo().getGivenInfos();
                if (bodyGivenInfo != null && bodyGivenInfo.length > 0) {
                    // Each server GivenInfo is copied into the listener's GivenInfo type, keeping
                    // order and length; an empty or absent array leaves givenInfo unset.
                    MonthlyPayPayBean.GivenInfo[] outterGivenInfo = new MonthlyPayPayBean.GivenInfo[bodyGivenInfo.length];
                    int i = 0;
                    for (GivenInfo givenInfo : bodyGivenInfo) {
                        MonthlyPayPayBean.GivenInfo outerGivenInfo = new MonthlyPayPayBean.GivenInfo();
                        outerGivenInfo.givenType = givenInfo.getGivenType();
                        outerGivenInfo.givenAmount = givenInfo.getGivenAmount();
                        outterGivenInfo[i++] = outerGivenInfo;
                    }
                    monthlyInfo.givenInfo = outterGivenInfo;
                }
            }
            info.monthlyInfo = monthlyInfo;

            // Type 2 selects the super-monthly success text; every other type gets the plain
            // monthly text.
            if (monthlyInfo.getType() == 2) {
                info.promptMsg = mContext.getString(R.string.payment_dialog_super_monthly_success);
            } else {
                info.promptMsg = mContext.getString(R.string.payment_dialog_monthly_success);
            }
            paymentListener.onSuccess(info, paymentInfo);
        }
        if (dialogListener != null) {
            dialogListener.onRequestSent(null);
        }
        EventBus.post(new EventMessage());
    }


    /**
     * Handles state 404 by showing PriceChangeView. The old price comes from the current order and
     * the new price from the server monthly info (getSdou), carried in a locally built
     * BuyBookInfo. onRequestSent closes this dialog afterwards; with no paymentInfo or order, it
     * closes straight away.
     */
    private void showPriceChangeDialog(MonthlyPayResultBean payResultBean) {
        final NetResponse<BuyBookInfo> buyResponse = new NetResponse<>();
        if (paymentInfo == null) {
            if (dialogListener != null) {
                dialogListener.onRequestSent(null);
            }
            return;
        }
        final OrderInfo orderInfo = paymentInfo.getOrderInfo();
        if (orderInfo == null) {
            if (dialogListener != null) {
                dialogListener.onRequestSent(null);
            }
            return;
        }
        BuyBookInfo bi = new BuyBookInfo();
        bi.setBookId(orderInfo.getBookId());
        if (payResultBean.getMonthlyPayPayInfo() != null) {
            MonthlyInfo monthlyInfo = payResultBean.getMonthlyPayPayInfo().getMonthlyInfo();
            if (monthlyInfo != null) {
                bi.setPrice(String.valueOf(monthlyInfo.getSdou()));
            }
        }
        buyResponse.setResult(bi);

        BuyBookInfo result = buyResponse.getResult();
        if (result != null) {
            // The server prompt is used when present, otherwise the default price-change text.
            String promptMsg = payResultBean.getMonthlyPayPayInfo() != null
                    ? payResultBean.getMonthlyPayPayInfo().getPromptMsg() : null;
            if (TextUtils.isEmpty(promptMsg)) {
                promptMsg = mContext.getString(R.string.payment_dialog_monthly_change_price);
            }
            if (!TextUtils.isEmpty(result.getDiscount())) {
                orderInfo.setDiscount(Integer.valueOf(result.getDiscount()));
            }
            // getNewPrice reads buyResponse each time it is called, so it returns whatever price
            // bi holds, which is the server value when monthly info was sent.
            PriceChangeView changeView = new PriceChangeView(mContext, paymentInfo, new PriceSource() {
                @Override
                public String getOldPrice() {
                    return orderInfo.getPrice();
                }

                @Override
                public String getNewPrice() {
                    return buyResponse.getResult().getPrice();
                }
            }, dialogListener, null);
            changeView.setPromptMsg(promptMsg);
            changeView.setPaymentListener(paymentListener);
            changeView.show();

            if (result.isUpdateCatalog() && externalListener != null) {
                externalListener.updateChapterCatalog(result.getBookId(),
                        PaymentBookType.PAYMENT_CARTOON_BOOK_TYPE == paymentInfo.getPaymentBookType());
            }

        }

        if (dialogListener != null) {
            dialogListener.onRequestSent(null);
        }
    }

    /**
     * Polls the order state inside a Runnable given to MyTask.execute, using the current payMode's
     * tag and a user id read before the task starts. times is how many queries may run: a "200"
     * status is re-queried while nextTime stays above zero, and any other result is delivered at
     * once. E.g. with times 2, the first query gives nextTime 1; a "200" triggers a second query
     * with nextTime 0, whose result is delivered whatever its code.
     */
    public void queryPayResult(final PayResult payResult, final MonthlyPayCallback callback, final int times) {
        final int nextTime = times - 1;
        if (orderStatusService == null) {
            orderStatusService = new OrderStateModel();
        }
        // The tag must match the channel that started the payment: "4" is wx, "1" is zfb, "8" is
        // qq, and anything else falls back to wx.
        String payTag = wxPayTag;
        if (TextUtils.equals(payMode, "4")) {
            payTag = wxPayTag; // 微信支付
        } else if (TextUtils.equals(payMode, "1")) {
            payTag = zfbPayTag; // 支付宝
        } else if (TextUtils.equals(payMode, "8")) {
            payTag = qqPayTag;// QQ钱包
        }
        final String[] userIdHolder = {""};
        if (externalListener != null) {
            externalListener.getUserMessage(new UserSessionAdapter(){
                @Override
                public void setUserId(String uId) {
                    userIdHolder[0] = uId;
                }
            });
        }
        final String finalPayTag = payTag;
        // callback.onInfoLoaded is called from inside this Runnable, which is why
        // MonthlyPayView.onInfoLoaded posts its handling to the main handler.
        MyTask.execute(new Runnable() {
            @Override
            public void run() {
                NetResponse<MonthlyBean> monthlyService = orderStatusService.queryOrderState(mContext,
                        userIdHolder[0], payResult.getOrderId(), finalPayTag);
                final MonthlyBean monthlyBean = monthlyService.getResult();
                if (monthlyBean != null && TextUtils.equals(monthlyBean.getStatus().getCode(), "200")) {
                    if (nextTime <= 0) {
                        callback.onInfoLoaded(monthlyService);
                    } else {
                        queryPayResult(payResult, callback, nextTime);
                    }
                } else {
                    callback.onInfoLoaded(monthlyService);
                }
            }
        }, true);
    }
}
