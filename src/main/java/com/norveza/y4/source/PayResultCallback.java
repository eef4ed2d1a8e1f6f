package com.norveza.y4.source;

import com.norveza.payment.bean.PaymentInfo;

/**
 * 购买结果的回调
 */

public interface PayResultCallback {

    /**
     * 支付结果的回调
     * */
    void onPaymentResult(PaymentInfo paymentInfo);

    /*支付结果失败/错误的回调*/
    void onPayMessage(String result);
}
