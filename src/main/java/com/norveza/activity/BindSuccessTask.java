package com.norveza.activity;

import com.norveza.model.protocol.response.thirdparty.ThirdPartyResult;

/**
 * Shows the outcome of removing the Weibo binding: on success forgets it, then shows the message.
 */
class BindSuccessTask implements Runnable {
    private final AccountBindActivity mActivity;
    private final Object mData;

    BindSuccessTask(AccountBindActivity activity, Object data) {
        mActivity = activity;
        mData = data;
    }

    @Override
    public void run() {
        if (mActivity.loadingDialog != null) {
            mActivity.loadingDialog.dismissLoading();
        }
        ThirdPartyResult result = (ThirdPartyResult) mData;
        if (result.code == 200) {
            mActivity.unbindSina();
        }
        mActivity.showToast(result.message);
        mActivity.refreshUserInfo();
    }
}
