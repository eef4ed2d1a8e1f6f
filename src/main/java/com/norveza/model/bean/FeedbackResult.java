package com.norveza.model.bean;

/**
 * The answer to submitted feedback: code ("200" accepted) and message.
 */
public class FeedbackResult {
    private final String code;
    private final String message;

    public FeedbackResult(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
