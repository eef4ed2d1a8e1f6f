package com.norveza.model.bean;

import com.norveza.data.model.PayGroup;

import java.util.List;

/** The card types of a card recharge mode: code, message and groups. */
public class PayOtherInfo {
    private String code;
    private String message;
    private List<PayGroup> payGroups;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<PayGroup> getPayGroups() {
        return payGroups;
    }
}
