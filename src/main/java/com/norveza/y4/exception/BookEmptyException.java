package com.norveza.y4.exception;

/**
 * The book has no content to show.
 */
public class BookEmptyException extends Exception {

    public BookEmptyException(String message) {
        super(message);
    }
}
