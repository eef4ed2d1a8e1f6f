/*
 * Carries the result of one purchase as plain fields, each with a getter and a setter and no
 * checks. Money and ticket values are strings passed through unparsed, and coupon counts are ints.
 * Three nested results link the extra info, the paid chapters and the month-ticket info. Those
 * links are not created here, so each is null until set. Being Serializable, the object serializes
 * whole only if each nested type does too.
 */
package com.norveza.android.bean.buy;

import java.io.Serializable;
import java.util.List;

/**
 * The outcome of a purchase as the payment screens read it.
 */
public class BuyBookInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String bookId;
    private String type;
    /**
     * An int that is 0 until set; no mapping of codes to outcomes is kept here.
     */
    private int errorCode;
    private String message;
    private String price;
    private String discount;
    /**
     * A string here, while the request class keeps lastBuyTime as a long, so any conversion falls
     * to callers.
     */
    private String lastBuyTime;
    /**
     * The setter stores the given list and the getter returns it, with no copy, so callers share
     * one list.
     */
    private List<String> buyDiffCids;
    /**
     * Both flags default to false; their setters carry an Is prefix that the getters lack.
     */
    private boolean updateCatalog;
    private boolean comicBook;
    /**
     * Kept as a string like the price, so it is not a number that can be added up here.
     */
    private String balance;
    /**
     * Both coupon counts default to 0, while ticketNum below is a string.
     */
    private int chapterCouponNum;
    private int fullCouponNum;
    private String ticketNum;
    /**
     * Null until a setter fills it, so readers must check before walking into the nested data.
     */
    private BuyBookExtInfo extInfo;
    private BuyChapterInfo chapterInfo;
    private SendMonthTicketInfo monthTicketInfo;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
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

    public String getLastBuyTime() {
        return lastBuyTime;
    }

    public void setLastBuyTime(String lastBuyTime) {
        this.lastBuyTime = lastBuyTime;
    }

    public List<String> getBuyDiffCids() {
        return buyDiffCids;
    }

    public void setBuyDiffCids(List<String> buyDiffCids) {
        this.buyDiffCids = buyDiffCids;
    }

    public boolean isUpdateCatalog() {
        return updateCatalog;
    }

    public void setIsUpdateCatalog(boolean updateCatalog) {
        this.updateCatalog = updateCatalog;
    }

    public boolean isComicBook() {
        return comicBook;
    }

    public void setIsComicBook(boolean comicBook) {
        this.comicBook = comicBook;
    }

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

    public BuyBookExtInfo getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(BuyBookExtInfo extInfo) {
        this.extInfo = extInfo;
    }

    public BuyChapterInfo getChapterInfo() {
        return chapterInfo;
    }

    public void setChapterInfo(BuyChapterInfo chapterInfo) {
        this.chapterInfo = chapterInfo;
    }

    public SendMonthTicketInfo getMonthTicketInfo() {
        return monthTicketInfo;
    }

    public void setMonthTicketInfo(SendMonthTicketInfo monthTicketInfo) {
        this.monthTicketInfo = monthTicketInfo;
    }
}
