/*
 * Stand-in for the Weibo (Sina) sign-in SDK's callback, as the account binding screen hears it.
 */
package com.norveza.login;

public interface LoginCallbackListener {

    void onLoginSuccess(String norvezaId, String session);

    void onLoginCancel();

    void onLoginError(String error);
}
