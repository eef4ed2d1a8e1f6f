package com.norveza.y4.exception;

/**
 * A chapter could not be laid out into pages.
 */
public class ComposeException extends Exception {

    public ComposeException(String message) {
        super(message);
    }
}
