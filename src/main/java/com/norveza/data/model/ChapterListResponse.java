package com.norveza.data.model;

/**
 * A chapter-list answer that carries only its code ("304" = not modified) and message.
 */
public class ChapterListResponse {
    private String code;
    private String message;

    public ChapterListResponse(String code, String message) {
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
