/*
 * Holds the extra outcome of a purchase as a small serializable tree: the outer object owns one
 * Pop and one BeanInfo, and the Pop owns one PopContent. Each nested object is built with its
 * parent and kept in a final field, so a reader can chain getPop().getContent() without null
 * checks. Only the leaf fields change, through their setters.
 */
package com.norveza.android.bean.buy;

import java.io.Serializable;

/**
 * Extra outcome of a purchase: the pop-up the server asks for, and the bean (voucher) info.
 */
public class BuyBookExtInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Final and created here, so the getters never return null and no caller can replace these
     * holders.
     */
    private final Pop pop = new Pop();
    private final BeanInfo beanInfo = new BeanInfo();

    public Pop getPop() {
        return pop;
    }

    public BeanInfo getBeanInfo() {
        return beanInfo;
    }

    public static class Pop implements Serializable {
        private static final long serialVersionUID = 1L;
        private final PopContent content = new PopContent();

        public PopContent getContent() {
            return content;
        }
    }

    public static class PopContent implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * The four strings stay null until set; no value is checked here.
         */
        private String code;
        private String showType;
        private String source;
        private String msg;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getShowType() {
            return showType;
        }

        public void setShowType(String showType) {
            this.showType = showType;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }

    public static class BeanInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Defaults to 0 until set.
         */
        private int isGiven;

        /** 1 when the purchase gave beans. */
        public int getIsGiven() {
            return isGiven;
        }

        public void setIsGiven(int isGiven) {
            this.isGiven = isGiven;
        }
    }
}
