package com.norveza.bean;

import java.io.Serializable;

/**
 * The state of a pay order: the spay side ("200" paid, "8888" pending) and, when the order paid
 * for something (a reward, a gift), the business side with its parsed data.
 */
public class ResultBean<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private SpayOrderInfo orderInfo;
    private BizOrderInfo<T> bizOrderInfo;

    public SpayOrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(SpayOrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public BizOrderInfo<T> getBizOrderInfo() {
        return bizOrderInfo;
    }

    public void setBizOrderInfo(BizOrderInfo<T> bizOrderInfo) {
        this.bizOrderInfo = bizOrderInfo;
    }

    /** The payment itself. */
    public static class SpayOrderInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        private String spayStatus;

        public String getSpayStatus() {
            return spayStatus;
        }

        public void setSpayStatus(String spayStatus) {
            this.spayStatus = spayStatus;
        }
    }

    /** What the payment bought. */
    public static class BizOrderInfo<T> implements Serializable {
        private static final long serialVersionUID = 1L;
        public String bizOrderId;
        public int bizCode;
        public int status;
        public T bizData;
    }
}
