package com.norveza.y4.exception;

/**
 * The typesetting engine did not start; the message is its status.
 */
public class SDKInitException extends Exception {

    public SDKInitException(String message) {
        super(message);
    }
}
