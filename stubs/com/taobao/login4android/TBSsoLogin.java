// Stand-in for the Taobao sign-in SDK (a sign-in service, not rebuilt): it signs no one in.
package com.taobao.login4android;

import android.app.Activity;
import android.os.Bundle;

import com.ali.user.mobile.login.param.LoginParam;
import com.taobao.android.sso.v2.launch.SsoLogin;
import com.taobao.android.sso.v2.launch.exception.SSOException;
import com.taobao.android.sso.v2.model.ISsoRemoteParam;

public class TBSsoLogin {

    public static void login(Activity activity, Bundle data, ISsoRemoteParam param) throws SSOException {
        throw new SSOException(SsoLogin.NO_SERVICE, "no sign-in service");
    }

    /** Would continue a sign-in after its web check; with no service there is none to continue. */
    public static void loginAfterH5(Activity activity, LoginParam param) {
    }
}
