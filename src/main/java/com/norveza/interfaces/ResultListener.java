package com.norveza.interfaces;

/**
 * Hears a controller's request begin, end or time out; a screen overrides what it shows.
 */
public interface ResultListener {

    default void onRequestStart() {
    }

    default void onRequestEnd() {
    }

    default void onTimeout() {
    }
}
