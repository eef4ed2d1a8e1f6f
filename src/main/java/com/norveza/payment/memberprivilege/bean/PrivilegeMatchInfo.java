/*
 * Serializable request data for the privilege match, filled through setters and read back through
 * getters, with no checks and no defaults beyond Java's. It carries the same custom-chapter flag
 * and chapter batch type as BatchBenefitsInfo, plus the order's identifiers, counts and bean ids.
 */
package com.norveza.payment.memberprivilege.bean;

import java.io.Serializable;

/**
 * What the privilege match is asked for: user, book, chapter, chapter count, privilege chapters, beans and batch.
 */
public class PrivilegeMatchInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uid;
    private String bid;
    private String cid;
    private int chapterCount;
    private int isCustomVipChapter;
    /**
     * Not compared with chapterCount here.
     */
    private int vipChapterCount;
    /**
     * A single string; this class does not check its format.
     */
    private String beanIds;
    /**
     * Kept as a String, while chapterBatchType below is an int; both are passed through unchanged.
     */
    private String batchType;
    private int chapterBatchType;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public int getIsCustomVipChapter() {
        return isCustomVipChapter;
    }

    public void setIsCustomVipChapter(int isCustomVipChapter) {
        this.isCustomVipChapter = isCustomVipChapter;
    }

    public int getVipChapterCount() {
        return vipChapterCount;
    }

    public void setVipChapterCount(int vipChapterCount) {
        this.vipChapterCount = vipChapterCount;
    }

    public String getBeanIds() {
        return beanIds;
    }

    public void setBeanIds(String beanIds) {
        this.beanIds = beanIds;
    }

    public String getBatchType() {
        return batchType;
    }

    public void setBatchType(String batchType) {
        this.batchType = batchType;
    }

    public int getChapterBatchType() {
        return chapterBatchType;
    }

    public void setChapterBatchType(int chapterBatchType) {
        this.chapterBatchType = chapterBatchType;
    }
}
