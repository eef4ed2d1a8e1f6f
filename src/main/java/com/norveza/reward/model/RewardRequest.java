package com.norveza.reward.model;

/**
 * A gift to send: the book, the gift and its price, and the user's balance with whether it covers
 * the price.
 */
public class RewardRequest {

    private String bookId;
    private String giftId;
    private String price;
    private float balance;
    private boolean balanceEnough;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getGiftId() {
        return giftId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public boolean isBalanceEnough() {
        return balanceEnough;
    }

    public void setBalanceEnough(boolean balanceEnough) {
        this.balanceEnough = balanceEnough;
    }
}
