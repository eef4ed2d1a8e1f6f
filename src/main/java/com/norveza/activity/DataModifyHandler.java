/*
 * Runs the profile screen's callbacks on the main looper, whatever thread sends the message: 0
 * calls onRequestStart and 1 calls onRequestEnd.
 */
package com.norveza.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The profile page's steps: 0 set the page up, 1 save, 2 and 3 show the save's outcome.
 */
class DataModifyHandler extends Handler {
    private final AccountDataModifyActivity mActivity;

    DataModifyHandler(AccountDataModifyActivity activity) {
        super(Looper.getMainLooper());
        mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                mActivity.onRequestStart();
                break;
            case 1:
                mActivity.onRequestEnd();
                break;
            // Any other code, not only 2 and 3, goes to handleSaveResult, so a new code needs its
            // own case above.
            default:
                mActivity.handleSaveResult();
                break;
        }
    }
}
