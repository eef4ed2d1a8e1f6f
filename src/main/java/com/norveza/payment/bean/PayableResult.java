package com.norveza.payment.bean;

/**
 * Whether an order can be paid from the balance: {@link #PAYABLE}, {@link #BALANCE_SHORT}
 * (the balance covers part of it) or {@link #BALANCE_EMPTY}; the last two lead to a recharge.
 */
public class PayableResult {
    public static final int PAYABLE = 1;
    public static final int BALANCE_SHORT = 2;
    public static final int BALANCE_EMPTY = 3;

    private final int payable;

    public PayableResult(int payable) {
        this.payable = payable;
    }

    public int getPayable() {
        return payable;
    }
}
