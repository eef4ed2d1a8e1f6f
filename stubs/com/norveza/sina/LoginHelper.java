/*
 * Stand-in for the Weibo (Sina) sign-in SDK: it signs no one in. Every login reports failure.
 */
package com.norveza.sina;

import android.app.Activity;

public class LoginHelper {

    public static void login(Activity activity, boolean bind, LoginCallbackListener listener) {
        if (listener != null) {
            listener.onLoginFailed();
        }
    }
}
