package com.norveza.data.model;

import java.io.Serializable;

/**
 * One amount of a pay type in the older recharge screens: what it costs, the beans it gives and
 * its bonus ("privilege", e.g. "10%").
 */
public class PayItem implements Serializable {
    private String amount;
    private String price;
    private String ppDou;
    private String ppName;
    private String privilege = "";

    public String getAmount() {
        return amount;
    }

    public String getPrice() {
        return price;
    }

    public String getPpDou() {
        return ppDou;
    }

    public String getPpName() {
        return ppName;
    }

    public String getPrivilege() {
        return privilege == null ? "" : privilege;
    }
}
