package com.norveza.bean;

import java.io.Serializable;

/**
 * A phone- or game-card recharge order: its id.
 */
public class CardRechargeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String orderId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
