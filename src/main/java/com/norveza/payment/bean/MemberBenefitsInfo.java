/*
 * Serializable state of a member's free-read benefits inside an order. A book benefit is a single
 * on/off choice, while chapter benefits are a count. Each of the two support checks needs both the
 * support flag and the matching type. OrderInfo reads this object through its benefit counts and
 * its use checks.
 */
package com.norveza.payment.bean;

import java.io.Serializable;

/**
 * The member's free-read benefits for an order: book benefits (type 1) or chapter benefits
 * (type 0), how many the user has and how many are chosen.
 */
public class MemberBenefitsInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Defaults to 0, the chapter type, so a fresh instance counts as chapter benefits once
     * supportBenefit is set to true.
     */
    private int benefitsType;
    private boolean supportBenefit;
    private boolean recharge;
    private boolean fromBenefitClick;
    private int bookBenefitTotal;
    private int chapterBenefitTotal;
    private boolean bookBenefitSelected;
    /**
     * Stored as given; nothing here compares it with chapterBenefitTotal.
     */
    private int chapterBenefitChoosed;

    public void setBenefitsType(int benefitsType) { this.benefitsType = benefitsType; }
    public void setSupportBenefit(boolean supportBenefit) { this.supportBenefit = supportBenefit; }
    public void setRecharge(boolean recharge) { this.recharge = recharge; }
    public boolean isFromBenefitClick() { return fromBenefitClick; }
    public void setFromBenefitClick(boolean fromBenefitClick) { this.fromBenefitClick = fromBenefitClick; }
    public int getBookBenefitTotal() { return bookBenefitTotal; }
    public void setBookBenefitTotal(int bookBenefitTotal) { this.bookBenefitTotal = bookBenefitTotal; }
    public int getChapterBenefitTotal() { return chapterBenefitTotal; }
    public void setChapterBenefitTotal(int chapterBenefitTotal) { this.chapterBenefitTotal = chapterBenefitTotal; }
    public boolean isBookBenefitSelected() { return bookBenefitSelected; }
    public void setBookBenefitSelected(boolean selected) { this.bookBenefitSelected = selected; }
    public int getChapterBenefitChoosed() { return chapterBenefitChoosed; }
    public void setChapterBenefitChoosed(int choosed) { this.chapterBenefitChoosed = choosed; }

    /** A selected book benefit counts as one. */
    public int getBookBenefitChoosed() {
        return bookBenefitSelected ? 1 : 0;
    }

    /**
     * Example: supportBenefit true with benefitsType 1 gives true; benefitsType 0, or
     * supportBenefit false, gives false.
     */
    public boolean isSupportBookType() {
        return supportBenefit && benefitsType == 1;
    }

    public boolean isSupportChapterType() {
        return supportBenefit && benefitsType == 0;
    }
}
