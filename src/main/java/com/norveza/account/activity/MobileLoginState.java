/*
 * Mobile-number login. It swaps the account/password section for LoginMobileView and hides the
 * find-password link. Once the view accepts the number and code and the device is online, it
 * submits through AccountApi.loginWithMobile. The reply goes to the base class callback.
 */
package com.norveza.account.activity;

import android.view.View;

import com.norveza.account.api.AccountApi;
import com.norveza.activity.LoginActivity;
import com.norveza.android.app.BaseActivity;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.controller.main.R;

/**
 * 手机帐号登录.
 */
public class MobileLoginState extends LoginBaseState {

    @Override
    protected void initLoginViews() {
        mobileView.setVisibility(View.VISIBLE);
        // The mode value is passed on as LoginMobileView expects it.
        mobileView.setViewType(1010);
        loginAccountView.setVisibility(View.GONE);
        findPasswordText.setVisibility(View.GONE);
    }

    @Override
    protected void doLogin() {
        // LoginMobileView decides validity and any message for bad input. Nothing is sent when the
        // input is invalid or the device is offline.
        if (mobileView.isInputValid()) {
            if (!NetworkUtils.isNetworkConnected(getActivity())) {
                ((BaseActivity) getActivity()).showMsg(getString(R.string.net_error_text));
            } else {
                ((LoginActivity)getActivity()).showLoginDialog();
                // No extraParams are passed here, so a retry after verification resends the same
                // phone and code.
                AccountApi.loginWithMobile(mobileView.getPhoneNumber(), mobileView.getVcode(),
                        loginResultCallback);
            }
        }
    }

    @Override
    public int getType() {
        return TYPE_MOBILE;
    }
}
