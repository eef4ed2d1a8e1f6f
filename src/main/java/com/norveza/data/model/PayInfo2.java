package com.norveza.data.model;

import java.util.ArrayList;
import java.util.List;

/** The server's answer of the pay types of one recharge mode: state, message and groups. */
public class PayInfo2 {
    private String state;
    private String message;
    private List<PayGroup> payGroups = new ArrayList<PayGroup>();

    public String getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public List<PayGroup> getPayGroups() {
        return payGroups == null ? new ArrayList<PayGroup>() : payGroups;
    }
}
