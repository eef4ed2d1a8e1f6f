package com.norveza.model.bean;

/**
 * A back-end answer that carries no data: its state ("304" = not modified, the local copy holds)
 * and its message.
 */
public class ErrorResponse {

    private String state;
    private String message;

    public ErrorResponse(String state, String message) {
        this.state = state;
        this.message = message;
    }

    public String getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }
}
