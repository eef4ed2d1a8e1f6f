package com.norveza.payment.listener;

/**
 * Empty implementation. By default it reports not logged in and login not required.
 */
public class UserSessionAdapter implements UserSessionListener {

    @Override
    public void setUserName(String result) {

    }

    @Override
    public void setUserId(String result) {

    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public int getSuccessCode() {
        // Success code defaults to 200. Override this if a different code is expected.
        return 200;
    }

    @Override
    public void setVipEnabled(boolean enabled) {

    }

    @Override
    public boolean isLoginRequired() {
        return false;
    }

    /** The account to log in with when a login is asked for; none by default. */
    public String getAccount() {
        return null;
    }
}
