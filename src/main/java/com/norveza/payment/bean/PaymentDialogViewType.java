package com.norveza.payment.bean;

/**
 * Which part of the payment dialog is shown.
 */
public enum PaymentDialogViewType {
    PAYMENT_COMMON_VIEW,
    PAYMENT_PAY_VIEW,
    PAYMENT_RECHARGE_VIEW,
    PAYMENT_AUTO_BUY_VIEW
}
