package com.norveza.payment.model;

import android.text.TextUtils;

import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PayableResult;

/**
 * Works out whether an order can be paid from the user's balance. Selected coupons (bean price)
 * are taken off the order price, but never more than the order's deduct price.
 */
public class PaymentCalculator {

    private PaymentCalculator() {
    }

    /** Same as {@link #calculatePayable(float, float, float)}. */
    public static PayableResult calculate(float balance, float beanPrice, float price) {
        return calculatePayable(balance, beanPrice, price);
    }

    /** Same as {@link #calculatePayable(OrderInfo, String)}. */
    public static PayableResult calculate(OrderInfo orderInfo, String balance) {
        return calculatePayable(orderInfo, balance);
    }

    /**
     * @param balance   the user's balance
     * @param beanPrice value of the coupons used
     * @param price     order price
     */
    public static PayableResult calculatePayable(float balance, float beanPrice, float price) {
        float toPay = Math.max(price - Math.max(beanPrice, 0f), 0f);
        if (balance >= toPay) {
            return new PayableResult(PayableResult.PAYABLE);
        }
        return new PayableResult(balance > 0 ? PayableResult.BALANCE_SHORT : PayableResult.BALANCE_EMPTY);
    }

    /**
     * The order's price less its coupons (up to the deduct price), against the balance text, or,
     * without one, the order's.
     */
    public static PayableResult calculatePayable(OrderInfo orderInfo, String balance) {
        // A balance not known yet (a Migu book's comes later) is the one the order states.
        if (TextUtils.isEmpty(balance)) {
            balance = orderInfo.getBalance();
        }
        float price = parse(orderInfo.getPrice());
        if (orderInfo.isUseBookBenefitsBuy()) {
            price = 0f;
        }
        float beanPrice = orderInfo.getBeanPrice();
        if (!TextUtils.isEmpty(orderInfo.getTicketDeductPrice())) {
            beanPrice = Math.min(beanPrice, parse(orderInfo.getTicketDeductPrice()));
        }
        return calculatePayable(parse(balance), beanPrice, price);
    }

    private static float parse(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0f;
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
