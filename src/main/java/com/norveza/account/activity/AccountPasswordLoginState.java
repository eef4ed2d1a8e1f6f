/*
 * Password login for the shared login screen. It trims the account and password fields and
 * validates both. If the device is online, it shows the login dialog and submits through
 * AccountApi.loginWithPassword. The base class's loginResultCallback handles the reply.
 */
package com.norveza.account.activity;

import com.norveza.account.api.AccountApi;
import com.norveza.activity.LoginActivity;
import com.norveza.android.app.BaseActivity;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.controller.main.R;

import java.util.HashMap;

/**
 * 帐号密码登录.
 */
public class AccountPasswordLoginState extends LoginBaseState {
    /**
     * Needs no extra setup, because the inflated layout already shows the account/password views.
     */
    @Override
    protected void initLoginViews() {
    }

    @Override
    public int getType() {
        return TYPE_PASSWORD;
    }

    @Override
    protected void doLogin() {
        String password = passwordEdit.getText().toString().trim();
        String account = accountEdit.getText().toString().trim();
        // Normally null. After the verification dialog passes, this holds its parameters so that
        // the retried request carries them.
        HashMap<String, String> params = extraParams;

        // The && short-circuits, so checkPassword runs only once the account passes, and the error
        // line shows the account problem first.
        boolean pwdValid = checkAccount(account) && checkPassword(password);
        if (pwdValid) {
            if (!NetworkUtils.isNetworkConnected(getActivity())) {
                ((BaseActivity) getActivity()).showMsg(getString(R.string.net_error_text));
            } else {
                ((LoginActivity)getActivity()).showLoginDialog();
                AccountApi.loginWithPassword(account, password, params, loginResultCallback);
            }
        }
    }
}
