/*
 * Stand-in for the Weibo (Sina) sign-in SDK used to bind an account: it signs no one in. Every
 * login reports that Weibo sign-in is not available.
 */
package com.norveza.login;

import android.app.Activity;

public class LoginHelper {

    public static void login(Activity activity, boolean bind, LoginCallbackListener listener) {
        if (listener != null) {
            listener.onLoginError("Weibo sign-in is not available");
        }
    }
}
