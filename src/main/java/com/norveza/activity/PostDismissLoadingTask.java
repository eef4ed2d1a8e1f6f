/*
 * Hides the mobile binding page's loading view when it is run, and does nothing if that page has
 * no loading view.
 */
package com.norveza.activity;

/** Closes the mobile binding page's loading dialog. */
class PostDismissLoadingTask implements Runnable {
    private final AccountMobileBindActivity mActivity;

    PostDismissLoadingTask(AccountMobileBindActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        if (mActivity.loadingView != null) {
            mActivity.loadingView.dismissLoading();
        }
    }
}
