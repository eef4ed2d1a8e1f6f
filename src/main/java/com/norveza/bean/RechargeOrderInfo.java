package com.norveza.bean;

import java.io.Serializable;

/**
 * A recharge order created on the pay server: its id and the pay info that the channel SDK takes.
 */
public class RechargeOrderInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String originalString;
    private String payInfo;
    private String orderId;
    private String data;

    public void setOriginalString(String originalString) {
        this.originalString = originalString;
    }

    public String getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /** The decoded order JSON. */
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
