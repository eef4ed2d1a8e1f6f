/*
 * Events for loading state, error text and the monthly pay channel of a book.
 */
package com.norveza.payment.listener;

import com.norveza.payment.bean.BookInfo2;

public interface PaymentEventListener {

    void setLoading(boolean isLoading);

    void setErrorMessage(String message);

    void onMonthlyPayChannel(BookInfo2 bookInfo);

}
