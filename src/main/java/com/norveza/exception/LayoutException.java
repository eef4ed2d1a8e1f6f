package com.norveza.exception;

/**
 * A layout that does not have the children its view expects.
 */
public class LayoutException extends Exception {

    public LayoutException() {
        super("unexpected layout");
    }
}
