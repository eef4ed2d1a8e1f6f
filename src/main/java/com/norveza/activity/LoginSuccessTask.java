package com.norveza.activity;

/** Closes the registration page's loading dialog once the new account is stored. */
class LoginSuccessTask implements Runnable {
    private final MobileRegisterPwdActivity mActivity;

    LoginSuccessTask(MobileRegisterPwdActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        if (mActivity.loadingDialog != null) {
            mActivity.loadingDialog.dismissLoading();
        }
    }
}
