/*
 * Session hooks: setters for name, id and VIP flag, and queries for login state, login need and
 * success code.
 */
package com.norveza.payment.listener;

public interface UserSessionListener {
    void setUserName(String userName);

    void setUserId(String userId);

    boolean isLoggedIn();

    int getSuccessCode();

    void setVipEnabled(boolean isVipEnabled);

    boolean isLoginRequired();

}
