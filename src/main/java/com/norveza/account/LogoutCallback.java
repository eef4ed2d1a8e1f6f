package com.norveza.account;

/**
 * Told when a logout has finished.
 */
public interface LogoutCallback {
    void onLogout();
}
