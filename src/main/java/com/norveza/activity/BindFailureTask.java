/*
 * Applies a bind reply, passed in as a plain object, to the AccountBindActivity that asked for it,
 * through the screen's loading dialog, stored binding, toast and user info.
 */
package com.norveza.activity;

import com.norveza.model.net.bean.bind.PasswordResponse;

/**
 * Shows the outcome of binding Weibo: on success stores the binding, then shows the message.
 */
class BindFailureTask implements Runnable {
    private final AccountBindActivity mActivity;
    private final Object mData;

    BindFailureTask(AccountBindActivity activity, Object data) {
        mActivity = activity;
        mData = data;
    }

    @Override
    public void run() {
        if (mActivity.loadingDialog != null) {
            mActivity.loadingDialog.dismissLoading();
        }
        // The cast is unchecked: anything but a PasswordResponse throws ClassCastException, and
        // null throws at the code test.
        PasswordResponse response = (PasswordResponse) mData;
        if (response.code == 200) {
            mActivity.saveSinaBindInfo(response);
        }
        mActivity.showToast(response.message);
        mActivity.refreshUserInfo();
    }
}
