/*
 * Entry point for running one payment channel. Each payBy method checks the activity and its
 * arguments, creates the service through PayServiceFactory and runs doPay with a wrapping
 * callback. The wrapper records an order event when an order id exists and saves the user's
 * default mode, card and price to RechargeCache on success. For Alipay and WeiXin it also records
 * cancels, and it then forwards the result to the caller's callback. If a check fails, the method
 * returns without calling the callback.
 */
package com.norveza.payment.recharge.service.api;

import android.app.Activity;
import android.text.TextUtils;

import com.norveza.android.utils.CommonUtils;
import com.norveza.base.statistics.EntrManager;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.payment.listener.CallExternalListenerImpl;
import com.norveza.recharge.RechargeCache;

import java.util.HashMap;

public class PayServiceHelper {

    private static final String TAG = CommonUtils.buildName("PayServiceHelper");

    /**
     * Strong reference to the activity, checked for null or finishing before each payment.
     */
    private Activity mActivity;

    public PayServiceHelper(Activity activity) {
        mActivity = activity;
    }

    /**
     * 支付宝支付
     */
    public void payByAlipay(final PayServiceParams payServiceParams,
                            final PayCallback payCallback,
                            CallExternalListenerImpl callExternalListener) {
        // Returns silently, without invoking payCallback, when the activity is missing or
        // finishing or either argument is null.
        if (null == mActivity || mActivity.isFinishing() ||
                payServiceParams == null || payCallback == null) {
            return;
        }

        final CallExternalListenerImpl externalListener = callExternalListener;
        // The listener overload hands the listener to the Alipay service, which uses it for server
        // codes 20130 and 20131.
        PayService alipayService =
                PayServiceFactory.create(mActivity, PayServiceFactory.PayServiceType.ALIPAY,
                        payServiceParams, externalListener);
        alipayService.doPay(new PayCallback() {
            @Override
            public void onPayFinished(PayResult payResult) {
                // A null result is dropped here, so payCallback is not called in that case.
                if (payResult != null) {
                    int errorCode = payResult.getErrorCode();
                    String orderId = payResult.getOrderId();
                    if (!TextUtils.isEmpty(orderId)) {
                        // The channel label here is "ali". The last argument is the entrance
                        // detail only when the entrance is "ps", and empty otherwise.
                        EntrManager.onOrderEvent("MainActivity", "make_order",
                                EntrManager.getEntrance(),
                                orderId,
                                "ali",
                                "ps".equals(EntrManager.getEntrance()) ? EntrManager.getEntranceDetail() : "");
                    }

                    // Code 0 saves "1", the mode id this method uses, as the uid's default mode,
                    // and stores the amount as the default price under it.
                    if (errorCode == 0) {
                        RechargeCache.saveDefaultModeId(payServiceParams.getUid(), "1");
                        RechargeCache.saveDefaultPriceId(payServiceParams.getUid(), "1",
                                payServiceParams.getAmount());
                    } else if (errorCode == 2) {
                        // Only code 2 is recorded as a cancel, and this path passes an empty
                        // message. Codes such as 3, 4 or -1 just reach the caller.
                        recordCancelStatus("1", "301", "201", orderId, "", externalListener);
                    }

                    payCallback.onPayFinished(payResult);
                }
            }
        });
    }

    /**
     * 微信支付
     */
    public void payByWeixin(final PayServiceParams payServiceParams,
                            final PayCallback payCallback,
                            CallExternalListenerImpl callExternalListener) {
        if (null == mActivity || mActivity.isFinishing() ||
                payServiceParams == null || payCallback == null) {
            return;
        }

        final CallExternalListenerImpl externalListener = callExternalListener;
        PayService payService = PayServiceFactory.create(mActivity,
                PayServiceFactory.PayServiceType.WXPAY, payServiceParams, externalListener);
        payService.doPay(new PayCallback() {
            @Override
            public void onPayFinished(PayResult payResult) {
                if (payResult != null) {
                    int errorCode = payResult.getErrorCode();
                    String orderId = payResult.getOrderId();
                    // The WeiXin path logs the return message and also passes it into the cancel
                    // record.
                    String errorMsg = payResult.getRetMessage();
                    LogUtils.i(TAG, "【weixinPay】weixinErrorCode=" + errorCode
                            + ",weixinOrderId=" + orderId + ",weixinOrderErrorMsg=" + errorMsg);
                    if (!TextUtils.isEmpty(orderId)) {
                        EntrManager.onOrderEvent("MainActivity", "make_order",
                                EntrManager.getEntrance(),
                                orderId,
                                "weixin",
                                "ps".equals(EntrManager.getEntrance()) ? EntrManager.getEntranceDetail() : ""
                        );
                    }

                    if (errorCode == 0) {
                        // Same saving as Alipay, but under mode id "4".
                        RechargeCache.saveDefaultModeId(payServiceParams.getUid(), "4");
                        RechargeCache.saveDefaultPriceId(payServiceParams.getUid(), "4",
                                payServiceParams.getAmount());
                    } else if (errorCode == 2) {
                        recordCancelStatus("4", "401", "201", orderId, errorMsg, externalListener);
                    }

                    payCallback.onPayFinished(payResult);
                }
            }
        });
    }

    /**
     * 卡类支付
     *
     * @param payServiceParams 支付参数
     * @param payCallback      支付回调
     */
    public void payByCard(final PayServiceParams payServiceParams,
                          final PayCallback payCallback) {
        if (null == mActivity || mActivity.isFinishing() ||
                payServiceParams == null || payCallback == null) {
            return;
        }

        // Uses the overload without a listener, because the listener overload has no CARDPAY
        // branch and would return null.
        PayService cardPayService = PayServiceFactory.create(mActivity,
                PayServiceFactory.PayServiceType.CARDPAY, payServiceParams);
        cardPayService.doPay(new PayCallback() {
            @Override
            public void onPayFinished(PayResult payResult) {

                if (payResult != null) {
                    String orderId = payResult.getOrderId();
                    // On success the card type acts as the mode id, and the card id and amount are
                    // saved under it.
                    if (payResult.getErrorCode() == 0) {
                        RechargeCache.saveDefaultModeId(payServiceParams.getUid(), payServiceParams.getCardType());
                        RechargeCache.saveDefaultCardId(payServiceParams.getUid(), payServiceParams.getCardType(),
                                payServiceParams.getCardId());
                        RechargeCache.saveDefaultPriceId(payServiceParams.getUid(), payServiceParams.getCardType(),
                                payServiceParams.getAmount());
                    }
                    if (!TextUtils.isEmpty(orderId)) {
                        EntrManager.onOrderEvent("MainActivity", "make_order",
                                EntrManager.getEntrance(),
                                orderId,
                                "2".equals(payServiceParams.getCardType()) ? "recacard" : "gamecard",
                                "ps".equals(EntrManager.getEntrance()) ? EntrManager.getEntranceDetail() : ""
                        );
                    }
                }

                // Unlike the Alipay and WeiXin wrappers, this forwards a null result too.
                payCallback.onPayFinished(payResult);
            }
        });
    }

    /**
     * QQ钱包充值
     */
    public void payByQQWallet(final PayServiceParams payServiceParams,
                              final PayCallback payCallback,
                              CallExternalListenerImpl callExternalListener) {
        if (null == mActivity || mActivity.isFinishing() ||
                payServiceParams == null || payCallback == null) {
            return;
        }

        final CallExternalListenerImpl externalListener = callExternalListener;
        PayService alipayService =
                PayServiceFactory.create(mActivity, PayServiceFactory.PayServiceType.QQWALLETPAY,
                        payServiceParams, externalListener);
        alipayService.doPay(new PayCallback() {
            @Override
            public void onPayFinished(PayResult payResult) {
                if (payResult != null) {
                    payResult.getOrderId();

                    // QQ wallet makes no order event or cancel record. On success it saves the
                    // same defaults as card payments.
                    if (payResult.getErrorCode() == 0) {
                        RechargeCache.saveDefaultModeId(payServiceParams.getUid(), payServiceParams.getCardType());
                        RechargeCache.saveDefaultCardId(payServiceParams.getUid(), payServiceParams.getCardType(),
                                payServiceParams.getCardId());
                        RechargeCache.saveDefaultPriceId(payServiceParams.getUid(), payServiceParams.getCardType(),
                                payServiceParams.getAmount());
                    }
                }
                // A null result is forwarded here as well.
                payCallback.onPayFinished(payResult);
            }
        });
    }


    /**
     * 每个产品记录取消信息
     *
     * @param modeId   支付类型
     * @param typeId   产品类型
     * @param code     返回码
     * @param orderId  订单Id
     * @param message  返回消息
     * @param listener 回调监听
     */
    private void recordCancelStatus(String modeId, String typeId,
                                    String code, String orderId, String message,
                                    CallExternalListenerImpl listener) {
        // Nothing is recorded without an order id. The map goes to the listener with status 1 and
        // to the rg_cel event; a null listener skips only the first.
        if (!TextUtils.isEmpty(orderId)) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("modeId", modeId);
            map.put("typeId", typeId);
            map.put("code", code);
            map.put("orderId", orderId);
            map.put("message", message);
            if (listener != null) {
                listener.recordStatus(map, 1);
            }
            StatisticsAgent.onEventWithParams("MainActivity", "rg_cel", map);
        }
    }
}
