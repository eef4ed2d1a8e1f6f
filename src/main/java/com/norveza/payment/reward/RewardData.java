/*
 * Holds the fields of one author reward: the book, author and content fields, the callback, the
 * reward standard, id and price, and the order id and signature. Only author, rewardId,
 * rewardPrice, orderId and rewardSign have setters. The other fields can only be read through this
 * class's methods.
 */
package com.norveza.payment.reward;

/**
 * A reward (tip) to an author, as the web page hands it over in JSON, completed with the order
 * that the reward request returns.
 */
public class RewardData {
    private String bookId;
    private String bname;
    private String author;
    private String aname;
    private String content;
    private String callback;
    /**
     * The only numeric field; the reward price is kept as a string.
     */
    private int rewardStandard;
    private String rewardId;
    private String rewardPrice;
    private String orderId;
    private String rewardSign;

    public String getBookId() { return bookId; }
    public String getBname() { return bname; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String getAname() { return aname; }
    public String getContent() { return content; }
    public String getCallback() { return callback; }
    public int getRewardStandard() { return rewardStandard; }
    public String getRewardId() { return rewardId; }
    /**
     * The reward id, price, order id and sign can be replaced after the object is created, unlike
     * the book and content fields.
     */
    public void setRewardId(String rewardId) { this.rewardId = rewardId; }
    public String getRewardPrice() { return rewardPrice; }
    public void setRewardPrice(String rewardPrice) { this.rewardPrice = rewardPrice; }
    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public String getRewardSign() { return rewardSign; }
    public void setRewardSign(String rewardSign) { this.rewardSign = rewardSign; }
}
