// Stand-in for the Taobao SSO SDK (a sign-in service, not rebuilt): told how a sign-in ended.
package com.taobao.android.sso.v2.launch;

import android.content.Intent;

import com.taobao.android.sso.v2.launch.exception.SSOException;

public interface ILoginListener {
    void onSuccess(Intent intent);

    void onFail(SSOException e);
}
