/*
 * A holder with setters only; no method in this class reads its fields.
 */
package com.norveza.monthlyticket.reader;

/**
 * A book's recommend-ticket and month-ticket counts with their messages.
 */
public class RecommendTicketInfo {

    private String recommendTicketMsg;
    private int recommendTicketNum;
    private String monthTicketMsg;
    /**
     * Kept as text, unlike recommendTicketNum, so the month count is held exactly as it was given.
     */
    private String monthTicketNum;

    public void setRecommendTicketMsg(String recommendTicketMsg) {
        this.recommendTicketMsg = recommendTicketMsg;
    }

    public void setRecommendTicketNum(int recommendTicketNum) {
        this.recommendTicketNum = recommendTicketNum;
    }

    public void setMonthTicketMsg(String monthTicketMsg) {
        this.monthTicketMsg = monthTicketMsg;
    }

    public void setMonthTicketNum(String monthTicketNum) {
        this.monthTicketNum = monthTicketNum;
    }
}
