package com.norveza.data.model;

/** A recharge order the server made: state, message and the order text for the pay SDK. */
public class PayOrderInfo {
    private String state;
    private String message;
    private String orderInfo;

    public String getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public String getOrderInfo() {
        return orderInfo;
    }
}
