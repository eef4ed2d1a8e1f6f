package com.norveza.common;

/**
 * The action that LoginChecker runs once a user is signed in.
 */
public interface LoginCheckerHandler {
    void onPassed();
}
