package com.norveza.bean;

import java.io.Serializable;

/**
 * The state of a monthly order: the spay order state and, once spent, the spend result.
 */
public class MonthlyBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private OrderInfo orderInfo;
    private MonthlyPayResultBean payResult;

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    /** The order's state; its code is the spay status ("8888" paid, "200" pending, ...). */
    public OrderInfo getStatus() {
        return orderInfo;
    }

    public MonthlyPayResultBean getPayResult() {
        return payResult;
    }

    public void setPayResult(MonthlyPayResultBean payResult) {
        this.payResult = payResult;
    }

    /** The spay side of the order. */
    public static class OrderInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        private String spayStatus;

        public void setSpayStatus(String spayStatus) {
            this.spayStatus = spayStatus;
        }

        public String getCode() {
            return spayStatus;
        }
    }
}
