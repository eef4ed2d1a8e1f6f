/*
 * Holds one submitted book's values as a plain serializable bean: every field has a getter that
 * returns it and a setter that stores the argument unchanged, with no validation or conversion.
 * Int fields read 0 until set, and string fields read null.
 */
package com.norveza.writer.contribute;

/** A book submitted to a call for papers, with its votes and prize. */
public class WriterContributeHistoryBookListBean implements java.io.Serializable {

    private String bookName;
    /**
     * The count and the rank are separate values; nothing in this class derives one from the other
     * or keeps them in step.
     */
    private int zanNum;
    private int zanOrder;
    /**
     * prizeStatus, prizeName, prizeIntro and prizeLevel are stored independently, so a bean may
     * carry a prize name alongside any status value.
     */
    private int prizeStatus;
    private String prizeName;
    private String prizeIntro;
    private int prizeLevel;
    /**
     * Kept as text in whatever form the sender used; nothing here parses it or checks it as a
     * time.
     */
    private String crTime;
    private int status;
    private String failReason;

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getZanNum() {
        return zanNum;
    }

    public void setZanNum(int zanNum) {
        this.zanNum = zanNum;
    }

    public int getZanOrder() {
        return zanOrder;
    }

    public void setZanOrder(int zanOrder) {
        this.zanOrder = zanOrder;
    }

    public int getPrizeStatus() {
        return prizeStatus;
    }

    public void setPrizeStatus(int prizeStatus) {
        this.prizeStatus = prizeStatus;
    }

    public String getPrizeName() {
        return prizeName;
    }

    public void setPrizeName(String prizeName) {
        this.prizeName = prizeName;
    }

    public String getPrizeIntro() {
        return prizeIntro;
    }

    public void setPrizeIntro(String prizeIntro) {
        this.prizeIntro = prizeIntro;
    }

    public int getPrizeLevel() {
        return prizeLevel;
    }

    public void setPrizeLevel(int prizeLevel) {
        this.prizeLevel = prizeLevel;
    }

    public String getCrTime() {
        return crTime;
    }

    public void setCrTime(String crTime) {
        this.crTime = crTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFailReason() {
        return failReason;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }
}
