// Stand-in for the Taobao SSO SDK (a sign-in service, not rebuilt): it signs no one in, so every
// result it is handed is reported as a failure.
package com.taobao.android.sso.v2.launch;

import android.content.Intent;

import com.taobao.android.sso.v2.launch.exception.SSOException;

public class SsoLogin {

    public static final int NO_SERVICE = -1;

    public static void handleResultIntent(ILoginListener listener, Intent intent) {
        listener.onFail(new SSOException(NO_SERVICE, "no sign-in service"));
    }
}
