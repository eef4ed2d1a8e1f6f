/*
 * Translucent activity that receives the QQ wallet pay result. It hands each incoming intent, from
 * onCreate or onNewIntent, to the QQ OpenApi, which calls onOpenResponse. That method logs or
 * reports the response, forwards the stored PayResponse to the QQWalletPayService registered
 * through the static setPayService, and finishes. The static reference is the only link between
 * the two, so setPayService has to be called before the response comes in, and the service's
 * onPayResponse clears it again through onRelease.
 */
package com.norveza.payment.recharge.service.qqwalletpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norveza.base.statistics.ExceptionReporter;
import com.norveza.base.statistics.log.LogUtils;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

/**
 * QQ钱包支付提交后的返回界面
 */
public class RechargeQQWalletActivity extends Activity implements IOpenApiListener {
    private static final String TAG = "RechargeQQWalletActivity";

    /**
     * Static so the paying service can be reached from this activity, which is created separately
     * from it; set by setPayService and cleared by onRelease.
     */
    private static QQWalletPayService payService;

    private IOpenApi openApi;

    /**
     * Holds the last PayResponse seen by this instance; it stays null when the response was
     * missing or of another type, unless an earlier intent stored one.
     */
    private PayResponse payResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        openApi = OpenApiFactory
                .getInstance(
                        this,
                        "QQ_WALLET_APP_ID");
        openApi.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        // The new intent is also set as the activity's intent, so later getIntent calls see it.
        openApi.handleIntent(intent, this);
    }

    /**
     * 接收到腾讯服务器返回的消息
     */
    @Override
    public void onOpenResponse(BaseResponse baseResponse) {
        if (baseResponse == null) {
            // The service is told even here; with payResponse still null, it reports its preset
            // result.
            if (null != payService) {
                payService.onPayResponse(payResponse);
            }
            LogUtils.debug(TAG, "[onOpenResponse] baseResponse is null.");
            ExceptionReporter.report("[RechargeQQWalletActivity] baseResponse is null.");
            finish();
            return;
        }

        if (baseResponse instanceof PayResponse) {
            payResponse = (PayResponse) baseResponse;

            if (payResponse.isSuccess()) {
                if (!payResponse.isPayByWeChat()) {
                    StringBuilder message = new StringBuilder();
                    message.append("[onOpenResponse] transactionId:");
                    message.append(payResponse.transactionId);
                    message.append(" payTime:");
                    message.append(payResponse.payTime);
                    message.append(" callbackUrl:");
                    message.append(payResponse.callbackUrl);
                    message.append(" totalFee:");
                    message.append(payResponse.totalFee);
                    message.append(" spData:");
                    message.append(payResponse.spData);

                    LogUtils.debug(TAG, "[onOpenResponse]message=" + message);
                }
                else {
                    LogUtils.debug(TAG, "[onOpenResponse] QQPay is by WeChat.");
                    ExceptionReporter.report("[RechargeQQWalletActivity] QQPay is by WeChat.");
                }

            }
            else {
                LogUtils.debug(TAG, "[onOpenResponse] QQPay is fail.");

                // A cancel (retCode -1) is logged but not sent to the exception reporter; other
                // failure codes are sent.
                if (QQPayResult.ERROR_CODE_CANCELED != payResponse.retCode) {
                    ExceptionReporter.report("[RechargeQQWalletActivity] QQPay is faill."
                            + "retcode=" + payResponse.retCode + ",msg=" + payResponse.retMsg);
                }
            }

        }
        else {
            LogUtils.debug(TAG, "[onOpenResponse] response is not PayResponse.");
            ExceptionReporter
                    .report("[RechargeQQWalletActivity] response is not PayResponse.");
        }

        LogUtils.debug(TAG, "[onOpenResponse] mQQWalletPayService is null="
                + (payService == null));
        // Success, failure and non-pay responses all reach the service; for a non-pay response,
        // payResponse is whatever was stored before, normally null.
        if (null != payService) {
            payService.onPayResponse(payResponse);
        }

        finish();
    }

    public static void setPayService(QQWalletPayService service) {
        payService = service;

    }

    public static void onRelease() {
        payService = null;
    }

}
