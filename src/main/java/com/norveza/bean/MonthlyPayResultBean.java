package com.norveza.bean;

import com.norveza.model.bean.gson.AccountMonthlyInfo;

import java.io.Serializable;

/**
 * The spend result of a monthly order ("spendRes" of the order-state reply, read by Gson).
 */
public class MonthlyPayResultBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public int state;
    public String message;
    private PayInfo data;

    public PayInfo getMonthlyPayPayInfo() {
        return data;
    }

    /** What was bought and the account's monthly state after it. */
    public static class PayInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        private AccountMonthlyInfo userInfo;
        private MonthlyInfo monthlyInfo;
        private String promptMsg;

        public AccountMonthlyInfo getAccountMonthlyInfo() {
            return userInfo;
        }

        public MonthlyInfo getMonthlyInfo() {
            return monthlyInfo;
        }

        public String getPromptMsg() {
            return promptMsg;
        }
    }
}
