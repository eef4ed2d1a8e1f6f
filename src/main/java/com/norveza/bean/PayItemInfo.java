package com.norveza.bean;

import java.io.Serializable;

/**
 * One amount offered by a recharge mode: its item id (what the order is made for), the money in
 * yuan, the dou it buys and any bonus text.
 */
public class PayItemInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String itemId;
    private int amount;
    private int dou;
    private String privilege;

    public PayItemInfo(String itemId, int amount, int dou, String privilege) {
        this.itemId = itemId;
        this.amount = amount;
        this.dou = dou;
        this.privilege = privilege;
    }

    public String getItemId() {
        return itemId;
    }

    public int getAmount() {
        return amount;
    }

    public int getDou() {
        return dou;
    }

    public String getPrivilege() {
        return privilege;
    }
}
