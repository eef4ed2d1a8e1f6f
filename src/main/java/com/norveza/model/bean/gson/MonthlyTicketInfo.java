package com.norveza.model.bean.gson;

import java.io.Serializable;

/**
 * The user's monthly tickets and whether the ticket red dot shows.
 */
public class MonthlyTicketInfo implements Serializable {

    private String monthTicketNum;
    private boolean isShowRedDot;

    public String getMonthTicketNum() {
        return monthTicketNum;
    }

    public boolean getIsShowRedDot() {
        return isShowRedDot;
    }
}
