package com.norveza.data.net.callback;

/**
 * Hears the account's events: network errors, login and logout, account changes and syncing.
 */
public interface DataCallback {

    void onNetworkError();

    void onLoginSuccess();

    void onLoginFailed();

    void onLogout();

    void onAccountChanged();

    void onSyncStart();

    void onSyncEnd();
}
