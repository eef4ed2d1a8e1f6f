package com.norveza.interfaces;

/**
 * Hears a controller's request begin, end or time out; a screen overrides what it shows.
 */
public interface ResultListener {

    default void onRequestStart() {
    }

    /** The outcome of a request: -1 with its answer, or an error code. */
    default void onResult(int event, Object result) {
    }

    default void onRequestEnd() {
    }

    default void onTimeout() {
    }
}
