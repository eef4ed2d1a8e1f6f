package com.norveza.activity;

/** Closes the find-by-e-mail page's loading dialog. */
class HideProgressTask implements Runnable {
    private final FindPasswordByEmailActivity mActivity;

    HideProgressTask(FindPasswordByEmailActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        if (mActivity.loadingDialog != null) {
            mActivity.loadingDialog.dismissLoading();
        }
    }
}
