package com.norveza.payment.monthly;

/**
 * Posted when a monthly payment ends. The month state is 0 when the book is in the monthly
 * offer, 1 when it is not and 2 when no book is known; the type is the plan's type.
 */
public class MonthlyPayEvent {
    private final boolean paySuccess;
    private final String bookId;
    private final int monthState;
    private final int type;

    public MonthlyPayEvent(boolean paySuccess, String bookId, int monthState, int type) {
        this.paySuccess = paySuccess;
        this.bookId = bookId;
        this.monthState = monthState;
        this.type = type;
    }

    public boolean isPaySuccess() {
        return paySuccess;
    }

    public boolean isMonthlyPaySuccess() {
        return paySuccess;
    }

    public int getMonthState() {
        return monthState;
    }

    public int getType() {
        return type;
    }
}
