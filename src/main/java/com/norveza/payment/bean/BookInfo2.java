/*
 * Plain mutable record of one payment outcome that listeners read: the result type, error code and
 * message, payment flags, the book's id, name and author, a checkbox state and the chapter
 * purchase details. It has no logic, and each field keeps its Java default until it is written.
 */
package com.norveza.payment.bean;

import com.norveza.android.bean.buy.BuyChapterInfo;

/**
 * A payment result handed to the listeners. Type 1: the book (or a direct order) was bought,
 * 2: chapters were bought (see the chapter info), 3: a recharge finished.
 */
public class BookInfo2 {
    private int type;
    /**
     * Both are zero or null until set, so a result built without them reads as code 0 with no
     * message.
     */
    private int errorCode;
    private String message;
    private boolean autoBuy;
    private boolean otPaySuccess;
    private boolean monthlyPay;
    private String bookId;
    private String bookName;
    private String authorName;
    private int buyCheckboxSelectState;
    private BuyChapterInfo buyChapterInfo;

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getErrorCode() { return errorCode; }
    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public void setAutoBuy(boolean autoBuy) { this.autoBuy = autoBuy; }
    public void setOtPaySuccess(boolean otPaySuccess) { this.otPaySuccess = otPaySuccess; }
    public boolean isMonthlyPay() { return monthlyPay; }
    public String getBookId() { return bookId; }
    public void setBookId(String bookId) { this.bookId = bookId; }
    public String getBookName() { return bookName; }
    public void setBookName(String bookName) { this.bookName = bookName; }
    public String getAuthorName() { return authorName; }
    public void setAuthorName(String authorName) { this.authorName = authorName; }
    public int getBuyCheckboxSelectState() { return buyCheckboxSelectState; }
    public void setBuyCheckboxSelectState(int state) { this.buyCheckboxSelectState = state; }
    public BuyChapterInfo getBuyChapterInfo() { return buyChapterInfo; }
    public void setBuyChapterInfo(BuyChapterInfo info) { this.buyChapterInfo = info; }
    /**
     * Writes the same field as setBuyChapterInfo, so whichever of the two runs last wins.
     */
    public void setChapterInfo(BuyChapterInfo info) { this.buyChapterInfo = info; }
}
