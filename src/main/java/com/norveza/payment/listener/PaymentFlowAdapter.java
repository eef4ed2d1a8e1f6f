/*
 * Empty implementation of every PaymentFlowListener callback: loading, state changes, retry
 * clicks, payment results and ready payment info. Extend it and override only what is needed.
 */
package com.norveza.payment.listener;

import com.norveza.bean.BookBuyInfo;
import com.norveza.payment.bean.PaymentInfo;

public class PaymentFlowAdapter implements PaymentFlowListener {
    @Override
    public void onPaymentInfoReady(BookBuyInfo bookBuyInfo, PaymentInfo paymentInfo) {

    }


    @Override
    public void setLoading(boolean isLoading) {

    }

    @Override
    public void onStateChanged(boolean isSuccess,boolean isDisconnected) {

    }

    @Override
    public void onRetryClicked() {

    }

    @Override
    public void onPaymentResult(boolean isFromPayment, boolean isSuccess, PaymentInfo paymentInfo) {

    }
}
