package com.norveza.payment.monthly;

import com.norveza.model.bean.gson.AccountMonthlyInfo;

/**
 * The server's answer to a monthly payment: state, message and what was bought.
 */
public class MonthlyPayPayBean {
    public int state;
    public String message;
    public MonthlyPayPayInfo data;

    public static class MonthlyPayPayInfo {
        public AccountMonthlyInfo userInfo;
        public MonthlyInfo monthlyInfo;
        public BookInfo bookInfo;
        public String promptMsg;
    }

    /** The plan bought: months, price in beans, type (2 = super monthly) and gifts. */
    public static class MonthlyInfo {
        public String month;
        public float sdou;
        public String extraDiscount;
        public GivenInfo[] givenInfo;
        private int type;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public float getSdou() {
            return sdou;
        }
    }

    public static class GivenInfo {
        public int givenType;
        public float givenAmount;
    }

    public static class BookInfo {
        public String bookId;
        public boolean isMonthlyBook;
    }
}
