package com.norveza.bean;

/**
 * The result of a direct purchase.
 */
public class DirectPayResultInfo {
    private String data;
    private String message;
    private String state;

    public String getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getState() {
        return state;
    }
}
