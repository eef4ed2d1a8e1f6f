package com.norveza.y4.exception;

/**
 * The book's file could not be opened.
 */
public class OpenBookException extends Exception {

    public OpenBookException(String message) {
        super(message);
    }
}
