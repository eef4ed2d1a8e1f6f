/*
 * Read-only holder of a user's balance: balance and ticket count as strings, chapter and full
 * coupon counts as ints.
 */
package com.norveza.bean;

/**
 * A user's balance as the payment requests return it.
 */
public class BalanceUserInfo {
    private String balance;
    private int chapterCouponNum;
    private int fullCouponNum;
    private String ticketNum;

    public String getBalance() {
        return balance;
    }

    public int getChapterCouponNum() {
        return chapterCouponNum;
    }

    public int getFullCouponNum() {
        return fullCouponNum;
    }

    public String getTicketNum() {
        return ticketNum;
    }
}
