package com.norveza.y4.exception;

/**
 * No page bitmap could be made (out of memory).
 */
public class ReadCreateBitmapException extends RuntimeException {

    public ReadCreateBitmapException(String message) {
        super(message);
    }
}
