package com.norveza.y4.exception;

/**
 * The book's file is of a format the reader can't read.
 */
public class BookFormatException extends Exception {

    public BookFormatException(String message) {
        super(message);
    }
}
