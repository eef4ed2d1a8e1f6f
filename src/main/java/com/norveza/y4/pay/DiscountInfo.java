/*
 * Holds the result of a book's discount lookup in mutable fields that callers fill one at a time
 * through setters and read back through getters. Nothing here checks or converts a value, except
 * the privilege countdown setters, which take ints and store them as decimal text. Every field
 * keeps its Java default (null, false or 0) until its setter runs, so a reader must expect null
 * strings, lists and objects rather than empty ones.
 */
package com.norveza.y4.pay;

import com.norveza.model.bean.gson.AudioBookInfo;
import com.norveza.model.bean.gson.BookDiscountUserWalletInfo;

import java.util.List;

/**
 * A book's discount, privilege, monthly and ticket state as the discount check returns it, ready
 * to be copied into the reader's book.
 */
public class DiscountInfo {
    private String bookId;
    private String bookName;
    private String disType;
    /**
     * Written by setMonthlyBook and read by isMonthPay; the setter's name does not follow the
     * field's, so search for both names when tracing it.
     */
    private boolean monthPay;
    private int sourceType;
    private long commentCount;
    private String format;
    /**
     * The three ticket and reward states are plain ints with no range check; an unset state reads
     * as 0, the same as an explicit 0.
     */
    private int rewardState;
    private int recommendTicketState;
    private int monthTicketState;
    private String batchBuy;
    private String batchDiscount;
    /**
     * False until setPrivilege(true) runs, so an unset result reads as having no privilege.
     */
    private boolean privilege;
    private String privilegePrice;
    private String douPrice;
    private String privilegeType;
    /**
     * An int that defaults to 0, so an absent status and a status of 0 look the same to callers.
     */
    private int transactionstatus;
    private String discount;
    private int updateCatalog;
    /**
     * Typed Object, so the setter keeps whatever value it is given with no type check, and any
     * later use has to cast it.
     */
    private Object priceInfo;
    /**
     * The setter keeps the caller's list object itself and the getter hands back that same object,
     * so a later change to the list by either side shows up here too.
     */
    private List<String> buyDiffCids;
    /**
     * The wallet info is held by reference, so changes made through the caller's object after
     * setting it also show up here.
     */
    private BookDiscountUserWalletInfo userWalletInfo;
    private boolean readIsOpen;
    private boolean hide;
    private boolean supportVipCoupon;
    private String relationAudiobookId;
    private String relationBookId;
    private String relationTopclass;
    /**
     * The setter stores the audiobook details object as given, and the getter returns that same
     * object.
     */
    private AudioBookInfo audiobookInfo;
    private String authorId;

    public String getBookId() { return bookId; }
    public void setBookId(String bookId) { this.bookId = bookId; }
    public void setBookName(String bookName) { this.bookName = bookName; }
    public String getDisType() { return disType; }
    public void setDisType(String disType) { this.disType = disType; }
    public boolean isMonthPay() { return monthPay; }
    public void setMonthlyBook(boolean monthPay) { this.monthPay = monthPay; }
    public void setSourceType(int sourceType) { this.sourceType = sourceType; }
    public long getCommentCount() { return commentCount; }
    public void setCommentCount(long commentCount) { this.commentCount = commentCount; }
    public void setFormat(String format) { this.format = format; }
    public int getRewardState() { return rewardState; }
    public void setRewardState(int rewardState) { this.rewardState = rewardState; }
    public int getRecommendTicketState() { return recommendTicketState; }
    public void setRecommendTicketState(int recommendTicketState) { this.recommendTicketState = recommendTicketState; }
    public int getMonthTicketState() { return monthTicketState; }
    public void setMonthTicketState(int monthTicketState) { this.monthTicketState = monthTicketState; }
    public String getBatchBuy() { return batchBuy; }
    public void setBatchBuy(String batchBuy) { this.batchBuy = batchBuy; }
    public String getBatchDiscount() { return batchDiscount; }
    public void setBatchDiscount(String batchDiscount) { this.batchDiscount = batchDiscount; }
    public boolean isPrivilege() { return privilege; }
    public void setPrivilege(boolean privilege) { this.privilege = privilege; }
    public String getPrivilegePrice() { return privilegePrice; }
    public void setPrivilegePrice(String privilegePrice) { this.privilegePrice = privilegePrice; }
    public String getDouPrice() { return douPrice; }
    public void setDouPrice(String douPrice) { this.douPrice = douPrice; }
    public String getPrivilegeType() { return privilegeType; }
    public void setPrivilegeType(String privilegeType) { this.privilegeType = privilegeType; }
    /**
     * Returns the stored int unchanged, or 0 when setTransactionstatus was never called.
     */
    public int getTransactionstatus() { return transactionstatus; }
    public void setTransactionstatus(int transactionstatus) { this.transactionstatus = transactionstatus; }
    public String getDiscount() { return discount; }
    public void setDiscount(String discount) { this.discount = discount; }
    public void setUpdateCatalog(int updateCatalog) { this.updateCatalog = updateCatalog; }
    public void setPriceInfo(Object priceInfo) { this.priceInfo = priceInfo; }
    /**
     * May return null when the list was never set, so callers must check before iterating.
     */
    public List<String> getBuyDiffCids() { return buyDiffCids; }
    public void setBuyDiffCids(List<String> buyDiffCids) { this.buyDiffCids = buyDiffCids; }
    public BookDiscountUserWalletInfo getUserWalletInfo() { return userWalletInfo; }
    public void setUserWalletInfo(BookDiscountUserWalletInfo userWalletInfo) { this.userWalletInfo = userWalletInfo; }
    public boolean isReadIsOpen() { return readIsOpen; }
    public void setReadIsOpen(boolean readIsOpen) { this.readIsOpen = readIsOpen; }
    public boolean isHide() { return hide; }
    public void setHide(boolean hide) { this.hide = hide; }
    public boolean isSupportVipCoupon() { return supportVipCoupon; }
    public void setSupportVipCoupon(boolean supportVipCoupon) { this.supportVipCoupon = supportVipCoupon; }
    public String getRelationAudiobookId() { return relationAudiobookId; }
    public void setRelationAudiobookId(String relationAudiobookId) { this.relationAudiobookId = relationAudiobookId; }
    public String getRelationBookId() { return relationBookId; }
    public void setRelationBookId(String relationBookId) { this.relationBookId = relationBookId; }
    public String getRelationTopclass() { return relationTopclass; }
    public void setRelationTopclass(String relationTopclass) { this.relationTopclass = relationTopclass; }
    public AudioBookInfo getAudiobookInfo() { return audiobookInfo; }
    public void setAudiobookInfo(AudioBookInfo audiobookInfo) { this.audiobookInfo = audiobookInfo; }
    public String getAuthorId() { return authorId; }
    public void setAuthorId(String authorId) { this.authorId = authorId; }

    /**
     * Each countdown field stays null until its setter runs and then holds the number's decimal
     * text, so "never set" reads as null, not "0".
     */
    private String privilegeDay;
    private String privilegeHour;
    private String privilegeMinute;
    private String privilegeSecond;

    /** The privilege countdown, kept as text like the reader's book keeps it. */
    public String getPrivilegeDay() { return privilegeDay; }
    /**
     * String.valueOf stores the day count as text, so setPrivilegeDay(3) keeps "3" and
     * setPrivilegeDay(-1) keeps "-1"; there is no range check.
     */
    public void setPrivilegeDay(int day) { this.privilegeDay = String.valueOf(day); }
    public String getPrivilegeHour() { return privilegeHour; }
    /**
     * The hour is not limited to 0 to 23: setPrivilegeHour(25) stores "25" as given.
     */
    public void setPrivilegeHour(int hour) { this.privilegeHour = String.valueOf(hour); }
    public String getPrivilegeMinute() { return privilegeMinute; }
    /**
     * Minutes are stored the same way, so setPrivilegeMinute(0) keeps "0" and not an empty string.
     */
    public void setPrivilegeMinute(int minute) { this.privilegeMinute = String.valueOf(minute); }
    public String getPrivilegeSecond() { return privilegeSecond; }
    /**
     * Seconds follow the same rule as the other countdown parts: any int, including a negative
     * one, becomes its decimal text.
     */
    public void setPrivilegeSecond(int second) { this.privilegeSecond = String.valueOf(second); }
}
