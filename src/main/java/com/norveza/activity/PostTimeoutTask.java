package com.norveza.activity;

/** Closes the e-mail binding page's loading dialog after a failed request. */
class PostTimeoutTask implements Runnable {
    private final AccountMailBindActivity mActivity;

    PostTimeoutTask(AccountMailBindActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        if (mActivity.loadingView != null) {
            mActivity.loadingView.dismissLoading();
        }
    }
}
