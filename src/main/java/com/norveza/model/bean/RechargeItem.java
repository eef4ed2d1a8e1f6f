/*
 * Holds one row of the recharge history as four final strings, set once by the constructor and
 * read through getters.
 */
package com.norveza.model.bean;

/**
 * One past recharge: amount, date, state text and mode.
 */
public class RechargeItem {
    private final String money;
    private final String date;
    private final String status;
    private final String type;

    /**
     * All four arguments are strings in the order money, date, status, type, so passing them out
     * of order compiles but swaps the values.
     */
    public RechargeItem(String money, String date, String status, String type) {
        this.money = money;
        this.date = date;
        this.status = status;
        this.type = type;
    }

    public String getMoney() {
        return money;
    }

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }
}
