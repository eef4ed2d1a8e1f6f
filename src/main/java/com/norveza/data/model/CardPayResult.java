package com.norveza.data.model;

/** The answer to a card recharge: request state, pay state and message. */
public class CardPayResult {
    private String state;
    private String payState;
    private String message;

    public String getState() {
        return state;
    }

    public String getPayState() {
        return payState;
    }

    public String getMessage() {
        return message;
    }
}
