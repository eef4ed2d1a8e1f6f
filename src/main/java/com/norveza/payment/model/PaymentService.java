/*
 * Declares the payment operations: the four buy calls hand their results to the Handler passed in
 * and return nothing, calculatePrice answers at once with a PayableResult, and the last three take
 * a purchase result, fetched book info, or a book id with a comic flag for its chapter catalog.
 */
package com.norveza.payment.model;

import android.os.Handler;

import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PayableResult;
import com.norveza.payment.bean.PaymentInfo;

/**
 * The purchases the payment dialog runs (results go to the handler) and what follows a purchase.
 */
public interface PaymentService {

    PayableResult calculatePrice(float price, float monthExtraDiscount, float vipCouponExtraDiscount);

    void buyWholeBook(PaymentInfo paymentInfo, Handler handler);

    void buyByChapter(PaymentInfo paymentInfo, Handler handler, boolean isContentPayBack);

    void buyBatch(OrderInfo orderInfo, Handler handler);

    void buyByMiguUrl(String purchaseUrl, Handler handler);

    void onBuyResultUpdated(BuyBookInfo buyBookInfo);

    void onBookInfoFetched(BuyBookInfo buyBookInfo);

    void updateChapterCatalog(String bookId, boolean isComic);
}
