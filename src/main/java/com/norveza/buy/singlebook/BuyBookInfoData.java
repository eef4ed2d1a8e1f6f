/*
 * Holds the data part of the whole-book buy reply: the nested Info with book, price, balance and
 * coupon counts, the ext object, and the buy-state fields.
 */
package com.norveza.buy.singlebook;

import com.norveza.android.bean.buy.BuyBookExtInfo;
import com.norveza.android.bean.buy.SendMonthTicketInfo;

import java.io.Serializable;
import java.util.List;

/**
 * The "data" part of the whole-book buy reply (read by Gson).
 */
public class BuyBookInfoData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both start as empty objects, so when the reply leaves out info or ext the getters return an
     * empty object rather than null.
     */
    private Info info = new Info();
    private BuyBookExtInfo ext = new BuyBookExtInfo();
    /**
     * Stays text; BookBuyStatusHelper parses it only when it is non-empty and all digits.
     */
    private String lastBuyTime;
    /**
     * Null when the reply has no such list; BookBuyStatusHelper then marks no chapters paid.
     */
    private List<String> buyDiffCids;
    private SendMonthTicketInfo sendMonthTicket;

    public Info getInfo() {
        return info;
    }

    public BuyBookExtInfo getExt() {
        return ext;
    }

    public String getLastBuyTime() {
        return lastBuyTime;
    }

    public List<String> getBuyDiffCids() {
        return buyDiffCids;
    }

    public SendMonthTicketInfo getSendMonthTicket() {
        return sendMonthTicket;
    }

    /** Book, price and balance of the purchase. */
    public static class Info implements Serializable {
        private static final long serialVersionUID = 1L;
        private String bookId;
        private String code;
        /**
         * Defaults to false, and both coupon counts to 0, when the reply omits them.
         */
        private boolean update;
        private String price;
        private String msg;
        private String balance;
        private int chapterCouponNum;
        private int fullCouponNum;
        private String ticketNum;

        public String getBookId() {
            return bookId;
        }

        public String getCode() {
            return code;
        }

        public boolean getUpdate() {
            return update;
        }

        public String getPrice() {
            return price;
        }

        public String getMsg() {
            return msg;
        }

        public String getBalance() {
            return balance;
        }

        public int getChapterCouponNum() {
            return chapterCouponNum;
        }

        public int getFullCouponNum() {
            return fullCouponNum;
        }

        public String getTicketNum() {
            return ticketNum;
        }
    }
}
