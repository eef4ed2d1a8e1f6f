package com.norveza.payment.bean;

/** Kind of book being paid for. */
public enum PaymentBookType {
    PAYMENT_DEFAULT_BOOK_TYPE,
    PAYMENT_CARTOON_BOOK_TYPE,
    PAYMENT_MIGU_BOOK_TYPE
}
