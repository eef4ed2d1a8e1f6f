package com.norveza.payment.result;

/**
 * Reads the result types that BuyPresenter posts in a PaymentEvent.
 */
public class PaymentResultUtils {

    /** 3, 5 and 17 are single buys that succeeded, 20 a batch buy that succeeded. */
    public static boolean isSuccess(int resultType) {
        return resultType == 3 || resultType == 5 || resultType == 17 || resultType == 20;
    }
}
