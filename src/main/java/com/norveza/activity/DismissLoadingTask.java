/*
 * As a Runnable it can be posted to the UI thread; when the screen has no loading dialog, the null
 * check makes the run do nothing.
 */
package com.norveza.activity;

/** Closes the password page's loading dialog. */
class DismissLoadingTask implements Runnable {
    private final PasswordSettingActivity mActivity;

    DismissLoadingTask(PasswordSettingActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        if (mActivity.loadingDialog != null) {
            mActivity.loadingDialog.dismissLoading();
        }
    }
}
