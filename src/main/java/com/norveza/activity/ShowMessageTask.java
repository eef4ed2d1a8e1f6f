/*
 * Shows a message from the profile page as a toast, and skips messages that are null or empty.
 */
package com.norveza.activity;

import android.text.TextUtils;

/** Shows a message of the profile page. */
class ShowMessageTask implements Runnable {
    private final AccountDataModifyActivity mActivity;
    private final String mMessage;

    ShowMessageTask(AccountDataModifyActivity activity, String message) {
        mActivity = activity;
        mMessage = message;
    }

    @Override
    public void run() {
        // TextUtils.isEmpty is true for both null and an empty string, so neither one raises a
        // toast.
        if (!TextUtils.isEmpty(mMessage)) {
            mActivity.showToast(mMessage);
        }
    }
}
