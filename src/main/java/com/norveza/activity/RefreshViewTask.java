package com.norveza.activity;

/** Closes the profile page's loading dialog when the save has answered. */
class RefreshViewTask implements Runnable {
    private final AccountDataModifyActivity mActivity;

    RefreshViewTask(AccountDataModifyActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        if (mActivity.loadingDialog != null) {
            mActivity.loadingDialog.dismissLoading();
        }
    }
}
