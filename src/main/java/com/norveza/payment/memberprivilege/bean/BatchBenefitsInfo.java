/*
 * Serializable set of int values that describe a batch purchase's privilege choices, written and
 * read through plain accessors with no checks. Every field starts at 0, so the custom-chapter and
 * coupon flags read as unset until they are written. OrderInfo keeps this object in a transient
 * field, so it is not carried when an order is serialized.
 */
package com.norveza.payment.memberprivilege.bean;

import java.io.Serializable;

/**
 * The privilege choices of a batch purchase: custom privilege chapters (1) and how many, chapters in the batch, batch type, and whether the coupon dialog set them (1).
 */
public class BatchBenefitsInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int isCustomVipChapter;
    private int selectedVipChapterCount;
    /**
     * Stored independently of selectedVipChapterCount; nothing here keeps one within the other.
     */
    private int selectBatchChapterCount;
    private int chapterBatchType;
    private int isFromDouTicket;

    public int getIsCustomVipChapter() {
        return isCustomVipChapter;
    }

    public void setIsCustomVipChapter(int isCustomVipChapter) {
        this.isCustomVipChapter = isCustomVipChapter;
    }

    public int getSelectedVipChapterCount() {
        return selectedVipChapterCount;
    }

    public void setSelectedVipChapterCount(int selectedVipChapterCount) {
        this.selectedVipChapterCount = selectedVipChapterCount;
    }

    public int getSelectBatchChapterCount() {
        return selectBatchChapterCount;
    }

    public void setSelectBatchChapterCount(int selectBatchChapterCount) {
        this.selectBatchChapterCount = selectBatchChapterCount;
    }

    public int getChapterBatchType() {
        return chapterBatchType;
    }

    public void setChapterBatchType(int chapterBatchType) {
        this.chapterBatchType = chapterBatchType;
    }

    public int getIsFromDouTicket() {
        return isFromDouTicket;
    }

    public void setIsFromDouTicket(int isFromDouTicket) {
        this.isFromDouTicket = isFromDouTicket;
    }
}
