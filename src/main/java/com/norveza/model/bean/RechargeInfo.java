package com.norveza.model.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The recharge-info answer: its code and message, and for the history a page of recharges with
 * the page count and a hint.
 */
public class RechargeInfo {
    private String code;
    private String message;
    private String pageCount;
    private String hint;
    private final List<RechargeItem> recharges = new ArrayList<>();

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPageCount() {
        return pageCount;
    }

    public void setPageCount(String pageCount) {
        this.pageCount = pageCount;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public List<RechargeItem> getRecharges() {
        return recharges;
    }
}
