/*
 * Moves the registration password page through its steps on the main looper: page setup, handling
 * the answer, and a timeout toast when the network fails.
 */
package com.norveza.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The registration password page's steps: 0 set the page up, 2 the answer came, 3 no network.
 */
class RegisterPwdHandler extends Handler {
    private final MobileRegisterPwdActivity mActivity;

    RegisterPwdHandler(MobileRegisterPwdActivity activity) {
        // Bound to the main looper, so posts from background threads run on the UI thread.
        super(Looper.getMainLooper());
        mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Codes other than 0, 2 and 3, including 1, are ignored.
        if (msg.what == 0) {
            mActivity.onRequestStart();
        } else if (msg.what == 2) {
            mActivity.onRequestEnd();
        } else if (msg.what == 3) {
            if (mActivity.loadingDialog != null) {
                mActivity.loadingDialog.dismissLoading();
            }
            mActivity.showToast("网络连接超时");
        }
    }
}
