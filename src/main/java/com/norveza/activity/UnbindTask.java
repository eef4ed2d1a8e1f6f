package com.norveza.activity;

/**
 * Ends a binding request that did not complete: closes the loading dialog and shows the page again.
 */
class UnbindTask implements Runnable {
    private final AccountBindActivity mActivity;

    UnbindTask(AccountBindActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        if (mActivity.loadingDialog != null) {
            mActivity.loadingDialog.dismissLoading();
        }
        mActivity.refreshUserInfo();
    }
}
