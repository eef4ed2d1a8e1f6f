/*
 * Carries a purchase request as plain fields, each with a getter and a setter, with no checks or
 * derived values. Amounts and the chapter count are strings passed through as given. payMode,
 * batchType, vipCouponCount and isDefaultPrice are ints that start at 0, and the flags start
 * false. It is Serializable with a fixed serialVersionUID, so the whole request can be serialized
 * as one object.
 */
package com.norveza.android.bean.buy;

import java.io.Serializable;

/**
 * What a purchase request asks for: the book or chapters, the price and how to pay.
 */
public class BuyInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String bookId;
    private String chapterId;
    /**
     * The count is a string, not an int, so a caller that needs the number must parse it.
     */
    private String chapterCount;
    private String price;
    /**
     * The discount and the extra month discount are separate strings, and nothing here combines
     * them.
     */
    private String discount;
    private String monthExtraDiscount;
    /**
     * payMode and batchType are raw ints, and no constants or range checks bound them here.
     */
    private int payMode;
    private String beanInfoIds;
    /**
     * A long, unlike the string lastBuyTime in the outcome class; it is 0 until set.
     */
    private long lastBuyTime;
    private boolean directPay;
    /**
     * batch and directPay default to false.
     */
    private boolean batch;
    private int batchType;
    private int vipCouponCount;
    /**
     * An int rather than a boolean despite the is prefix; it is 0 until set.
     */
    private int isDefaultPrice;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(String chapterCount) {
        this.chapterCount = chapterCount;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getMonthExtraDiscount() {
        return monthExtraDiscount;
    }

    public void setMonthExtraDiscount(String monthExtraDiscount) {
        this.monthExtraDiscount = monthExtraDiscount;
    }

    public int getPayMode() {
        return payMode;
    }

    public void setPayMode(int payMode) {
        this.payMode = payMode;
    }

    public String getBeanInfoIds() {
        return beanInfoIds;
    }

    public void setBeanInfoIds(String beanInfoIds) {
        this.beanInfoIds = beanInfoIds;
    }

    public long getLastBuyTime() {
        return lastBuyTime;
    }

    public void setLastBuyTime(long lastBuyTime) {
        this.lastBuyTime = lastBuyTime;
    }

    public boolean isDirectPay() {
        return directPay;
    }

    public void setIsDirectPay(boolean directPay) {
        this.directPay = directPay;
    }

    public boolean isBatch() {
        return batch;
    }

    public void setIsBatch(boolean batch) {
        this.batch = batch;
    }

    public int getBatchType() {
        return batchType;
    }

    public void setBatchType(int batchType) {
        this.batchType = batchType;
    }

    public int getVipCouponCount() {
        return vipCouponCount;
    }

    public void setVipCouponCount(int vipCouponCount) {
        this.vipCouponCount = vipCouponCount;
    }

    public int getIsDefaultPrice() {
        return isDefaultPrice;
    }

    public void setIsDefaultPrice(int isDefaultPrice) {
        this.isDefaultPrice = isDefaultPrice;
    }
}
