/*
 * Serializable page of order records: a hint string, a total page count and an ordered list of
 * items, with the nested item class holding one record's strings. The page is filled by calling
 * setHint, setTotalPage and addItem once per record, then read back through the getters. The list
 * keeps insertion order and accepts duplicates and null.
 */
package com.norveza.recharge;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of the recharge order log: its items, the page count and the hint shown above them.
 */
public class OrderLogPage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String hint;
    private int totalPage;
    /**
     * Created once and never replaced, so the page always has a list, empty until addItem is
     * called. getList hands out this same list, so any change a caller makes to it changes the
     * page.
     */
    private final List<OrderLogItem> list = new ArrayList<>();

    public void setHint(String hint) {
        this.hint = hint;
    }

    /** The hint shown above the list. */
    public String getTips() {
        // Reads the field that setHint writes; the getter and setter names differ but share one
        // field, which is null until set.
        return hint;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public void addItem(OrderLogItem item) {
        list.add(item);
    }

    public List<OrderLogItem> getList() {
        return list;
    }

    /** One order: mode type, amount, state code and text, date. */
    public static class OrderLogItem implements Serializable {
        /**
         * Items are serialized inside the page, so they carry their own version id. All fields are
         * strings, kept exactly as received with no parsing.
         */
        private static final long serialVersionUID = 1L;
        private String orderId;
        private String type;
        private String amount;
        private String code;
        private String status;
        private String date;
        private String typeId;

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        /** The amount paid, in yuan. */
        public String getMoney() {
            // Returns the value given to setAmount, unparsed.
            return amount;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getTypeId() {
            return typeId;
        }

        public void setTypeId(String typeId) {
            this.typeId = typeId;
        }
    }
}
