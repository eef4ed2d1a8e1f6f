/*
 * Holds a wallet as four mutable fields, each with a getter and a setter.
 */
package com.norveza.model.bean.gson;

/**
 * A user's wallet for discounted purchases.
 */
public class BookDiscountUserWalletInfo {
    /**
     * The balance and ticketNum are strings and must be parsed before any arithmetic. The two
     * coupon counts are ints that are 0 until set.
     */
    private String balance;
    private int chapterCouponNum;
    private int fullCouponNum;
    private String ticketNum;

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public int getChapterCouponNum() {
        return chapterCouponNum;
    }

    public void setChapterCouponNum(int chapterCouponNum) {
        this.chapterCouponNum = chapterCouponNum;
    }

    public int getFullCouponNum() {
        return fullCouponNum;
    }

    public void setFullCouponNum(int fullCouponNum) {
        this.fullCouponNum = fullCouponNum;
    }

    public String getTicketNum() {
        return ticketNum;
    }

    public void setTicketNum(String ticketNum) {
        this.ticketNum = ticketNum;
    }
}
