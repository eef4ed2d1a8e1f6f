/*
 * Starts payment through PayServiceHelper in two ways. payWithDirectOrder first asks
 * PaymentServiceImpl to create a batch purchase order, and only when the success bundle carries a
 * DirectPayInfo does payDirectOrder start the channel payment with its transaction id.
 * payWithParams starts a recharge directly with a service pay type and an optional extra JSON
 * body. In both paths the pay type picks payByAlipay for "1", payByWeixin for "4" or payByQQWallet
 * for "8", and one PayServiceHelper is created from the context and reused.
 */
package com.norveza.payment.recharge;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.norveza.android.net.RequestParams;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.bean.DirectPayInfo;
import com.norveza.buy.direct.DirectPayModel;
import com.norveza.payment.listener.CallExternalListenerImpl;
import com.norveza.payment.recharge.service.api.PayBodyParams;
import com.norveza.payment.recharge.service.api.PayCallback;
import com.norveza.payment.recharge.service.api.PayServiceHelper;
import com.norveza.payment.recharge.service.api.PayServiceParams;
import com.norveza.payment2.PaymentServiceImpl;

public class RechargeOrderRequester {

    public static final String ORDER_REQUEST_KEY = "orderRequest";
    public static final String ORDER_ID_KEY = "orderId";
    public static final String ORDER_CODE_KEY = "orderCode";
    public static final String ORDER_MSG_KEY = "orderMsg";

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;

    private Context mContext;
    private PayServiceHelper payService;

    public RechargeOrderRequester(Context context) {
        mContext = context;
    }

    protected void payWithDirectOrder(final String uid, String bookId, String price, final String
            amount, final String payType,
                                      String reason, final PayCallback payResultCallback, final
                                      CallExternalListenerImpl listener) {

        // Order creation failures are only logged, and payResultCallback is not called on those
        // paths, so the caller hears nothing.
        DirectPayModel.DirectPayCallback mDirectPayCallback = new DirectPayModel.DirectPayCallback() {

            @Override
            public void onStart() {
                LogUtils.info("reward", "正在生成订单...");
            }

            @Override
            public void onSuccess(Bundle bundle) {
                // Bundles for other actions are ignored on both success and error.
                if ("requestDirectPayOrder".equals(bundle.getString("action"))) {
                    if (bundle.containsKey("data")) {
                        DirectPayInfo result = (DirectPayInfo) bundle.getSerializable("data");

                        // 唤起支付界面
                        payDirectOrder(result, uid, amount, payResultCallback, payType, listener);
                    } else {
                        LogUtils.info("reward", "生成订单失败...");
                    }
                }
            }

            @Override
            public void onError(Bundle bundle) {
                if ("requestDirectPayOrder".equals(bundle.getString("action"))) {
                    LogUtils.info("reward", " onFailed 生成订单失败...");
                }
            }
        };

        PaymentServiceImpl paymentService = new PaymentServiceImpl(mContext);
        // The fixed "501" argument is passed as given, and the order result arrives on
        // mDirectPayCallback.
        paymentService.buyChapterBatch(uid, bookId, "501", price, reason, mDirectPayCallback);

    }

    /**
     * Returns without paying unless the context is an Activity that is not finishing and the order
     * info and its data are present.
     */
    private void payDirectOrder(DirectPayInfo info, String uid, String amount, PayCallback
            payResultCallback, String payType, CallExternalListenerImpl mCallExternalListenerImpl) {
        if (mContext == null || !(mContext instanceof Activity) || ((Activity) mContext)
                .isFinishing() || info == null || info.getData() == null) {
            return;
        }
        String tradeNo = info.getData().getTransactionId();

        PayServiceParams servicePlugin = new PayServiceParams();
        servicePlugin.setUid(uid);
        servicePlugin.setAmount(amount);
        servicePlugin.setTransactionId(tradeNo);

        if (payService == null) {
            payService = new PayServiceHelper((Activity) mContext);
        }

        // Any pay type other than the three handled here leaves the order unpaid, with no
        // callback.
        if ("1".equals(payType)) {
            payService.payByAlipay(servicePlugin, payResultCallback, mCallExternalListenerImpl);
        } else if ("4".equals(payType)) {
            payService.payByWeixin(servicePlugin, payResultCallback,
                    mCallExternalListenerImpl);
        } else if ("8".equals(payType)) {
            payService.payByQQWallet(servicePlugin, payResultCallback,
                    mCallExternalListenerImpl);
        }
    }

    void payWithParams(String uid, String ext, RequestParams params, final String
            payType, String amount,
                       final PayCallback payResultCallback, final CallExternalListenerImpl
                               callExternalListenerImpl) {
        // The context is cast to Activity without a check, so this path needs an Activity context.
        if (payService == null) {
            payService = new PayServiceHelper((Activity) mContext);
        }
        PayServiceParams servicePlugin = new PayServiceParams();
        // ext goes into the service's pay type, while payType below chooses the channel.
        servicePlugin.setPayType(ext);
        if (params != null) {
            // Extra request parameters are sent as a JSON body only when the parser supplied them.
            servicePlugin.setExtraParam(PayBodyParams.toJsonBody(params));
        }

        servicePlugin.setUseCommonRechargeMethod(true);
        servicePlugin.setUid(uid);
        servicePlugin.setAmount(amount);
        servicePlugin.setShowLoading(false);
        // A null payType makes this switch on a String throw NullPointerException, and an unknown
        // value does nothing.
        switch (payType) {
            case "1":
                payService.payByAlipay(servicePlugin, payResultCallback,
                        callExternalListenerImpl);
                break;
            case "4":
                payService.payByWeixin(servicePlugin, payResultCallback,
                        callExternalListenerImpl);
                break;
            case "8":
                payService.payByQQWallet(servicePlugin, payResultCallback,
                        callExternalListenerImpl);
                break;
        }
    }

}
