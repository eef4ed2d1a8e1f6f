/*
 * Callbacks that follow a payment flow: loading, success or disconnection state, retry, the final
 * result, and the point when BookBuyInfo and PaymentInfo are ready.
 */
package com.norveza.payment.listener;

import com.norveza.bean.BookBuyInfo;
import com.norveza.payment.bean.PaymentInfo;

public interface PaymentFlowListener {
    void setLoading(boolean isLoading);

    void onStateChanged(boolean isSuccess, boolean isDisconnected);

    void onRetryClicked();

    void onPaymentResult(boolean isFromPayment, boolean isSuccess, PaymentInfo paymentInfo);

    void onPaymentInfoReady(BookBuyInfo bookBuyInfo, PaymentInfo paymentInfo);



}
