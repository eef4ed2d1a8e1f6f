/*
 * Holds the older recharge screen's answer, and its two list getters never return null.
 */
package com.norveza.model.bean;

import java.util.ArrayList;
import java.util.List;

/** The older recharge screen's data: state, message, balance, modes and hints. */
public class PayInfo {
    private String state;
    private String message;
    private String balance;
    private List<PayMode> payModes = new ArrayList<PayMode>();
    private List<String> hints = new ArrayList<String>();

    public String getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public String getBalance() {
        return balance;
    }

    public List<PayMode> getPayModes() {
        // The field has no setter. If it is null, the getter returns a new empty list on each
        // call, so items added to that list are not kept; getHints works the same way.
        return payModes == null ? new ArrayList<PayMode>() : payModes;
    }

    public List<String> getHints() {
        return hints == null ? new ArrayList<String>() : hints;
    }
}
