package com.norveza.model.bean;

/**
 * The book-info answer of a download: where the book's file is, or why not.
 */
public class BookResponse {
    private String downloadUrl;
    private String message;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
