package com.norveza.activity;

import com.norveza.model.net.bean.bind.PasswordResponse;

/**
 * Shows the outcome of binding an e-mail address: on success stores it and goes back to the
 * binding page.
 */
class PostEventTask implements Runnable {
    private final AccountMailBindActivity mActivity;
    private final Object mData;

    PostEventTask(AccountMailBindActivity activity, Object data) {
        mActivity = activity;
        mData = data;
    }

    @Override
    public void run() {
        if (mActivity.loadingView != null) {
            mActivity.loadingView.dismissLoading();
        }
        PasswordResponse response = (PasswordResponse) mData;
        mActivity.showToast(response.message);
        if (response.code == 200) {
            mActivity.saveBindInfo(response);
            AccountActivity.requestRefreshOnResume();
            mActivity.gotoAccountBind();
        }
    }
}
