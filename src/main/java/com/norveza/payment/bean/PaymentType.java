package com.norveza.payment.bean;

/** Which payment screen is shown. */
public enum PaymentType {
    PAYMENT_BUY_TYPE,
    PAYMENT_BUY_BATCH_TYPE,
    PAYMENT_BUY_BATCH_DISCOUNT_TYPE,
    PAYMENT_BUY_MONTHLY_TYPE,
    PAYMENT_RECHARGE_TYPE,
    PAYMENT_RECHARGING_TYPE
}
