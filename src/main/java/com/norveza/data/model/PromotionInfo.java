package com.norveza.data.model;

/**
 * A promotion shown after a purchase: its message.
 */
public class PromotionInfo {
    private String message;

    public String getMessage() {
        return message;
    }
}
