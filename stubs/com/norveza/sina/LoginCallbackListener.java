/*
 * Stand-in for the Weibo (Sina) sign-in SDK's callback, as the old login screen hears it.
 */
package com.norveza.sina;

public interface LoginCallbackListener {

    void onLoginFailed();

    void onTokenReceived(String token, String tokenSecret);

    void onSessionReceived(String newSiteSession);
}
