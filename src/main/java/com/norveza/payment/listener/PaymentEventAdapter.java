/*
 * No-op PaymentEventListener, the type CallExternalListener.getBookInfoDataFromDB takes, so
 * callers override only the events they need.
 */
package com.norveza.payment.listener;

import com.norveza.payment.bean.BookInfo2;

public class PaymentEventAdapter implements PaymentEventListener {

    @Override
    public void setLoading(boolean isLoading) {

    }

    @Override
    public void setErrorMessage(String message) {

    }

    //连包月回调
    @Override
    public void onMonthlyPayChannel(BookInfo2 bookInfo) {

    }
}
