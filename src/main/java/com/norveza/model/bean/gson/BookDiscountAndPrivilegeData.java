/*
 * Holds one book's entry from the privilege answer: discount type and info, prices, monthly and
 * buy state, ticket support, the wallet, and the ids of a related book or audio book. Only the
 * three relation fields have setters, so they are the only values that can be changed after the
 * entry is loaded. PriceInfo is a map from string to string with its own copy method.
 */
package com.norveza.model.bean.gson;

import java.util.HashMap;
import java.util.List;

/**
 * One book's discount, privilege, monthly and buy state as the privilege server returns it.
 */
public class BookDiscountAndPrivilegeData {

    /** The book's prices by name, as the server gives them. */
    public static class PriceInfo extends HashMap<String, String> {
        /**
         * Builds a new map with the same entries. Keys and values are immutable strings, so later
         * puts or removes on either map leave the other unchanged. For example, if {a=1} is copied
         * and a=2 is put into the copy, the original still holds a=1.
         */
        public PriceInfo copy() {
            PriceInfo copy = new PriceInfo();
            copy.putAll(this);
            return copy;
        }
    }

    private String bookId;
    private String bookName;
    private String authorId;
    private String disType;
    private PrivilegeInfo disInfo;
    /**
     * Has no default, so it may be null; check for null before calling copy on it.
     */
    private PriceInfo price;
    private boolean monthlyBook;
    private long commentCount;
    private String format;
    /**
     * Starts at -1 instead of Java's default of 0, so an entry with no value filled in can be told
     * apart from a real state of 0.
     */
    private int rewardState = -1;
    private boolean supportRecommendTicket;
    private boolean supportMonthTicket;
    private boolean readIsOpen;
    private boolean hide;
    /**
     * This is an int, not a boolean, so callers compare its value instead of testing it as a flag.
     */
    private int isSupportVipCoupon;
    private String lastBuyTime;
    private List<String> buyDiffCids;
    private BookDiscountUserWalletInfo userWalletInfo;
    private String relationAudiobookId;
    private String relationBookId;
    private String relationTopclass;
    private AudioBookInfo audiobookInfo;

    public String getBookId() {
        return bookId;
    }

    public String bookName() {
        return bookName;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getDisType() {
        return disType;
    }

    public PrivilegeInfo getDisInfo() {
        return disInfo;
    }

    public PriceInfo getPrice() {
        return price;
    }

    public boolean isMonthlyBook() {
        return monthlyBook;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public String getFormat() {
        return format;
    }

    /** -1 when the server sends no reward state. */
    public int getRewardState() {
        return rewardState;
    }

    public boolean isSupportRecommendTicket() {
        return supportRecommendTicket;
    }

    public boolean isSupportMonthTicket() {
        return supportMonthTicket;
    }

    public boolean isReadIsOpen() {
        return readIsOpen;
    }

    public boolean isHide() {
        return hide;
    }

    public int getIsSupportVipCoupon() {
        return isSupportVipCoupon;
    }

    public String getlastBuyTime() {
        return lastBuyTime;
    }

    public List<String> getBuyDiffCids() {
        return buyDiffCids;
    }

    public BookDiscountUserWalletInfo getUserWalletInfo() {
        return userWalletInfo;
    }

    public String getRelationAudiobookId() {
        return relationAudiobookId;
    }

    public void setRelationAudiobookId(String relationAudiobookId) {
        this.relationAudiobookId = relationAudiobookId;
    }

    public String getRelationBookId() {
        return relationBookId;
    }

    public void setRelationBookId(String relationBookId) {
        this.relationBookId = relationBookId;
    }

    public String getRelationTopclass() {
        return relationTopclass;
    }

    public void setRelationTopclass(String relationTopclass) {
        this.relationTopclass = relationTopclass;
    }

    public AudioBookInfo getAudiobookInfo() {
        return audiobookInfo;
    }
}
