package com.norveza.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * The account page's steps: 0 load the user, 1 an answer came, 2 the check passed, 3 it failed.
 */
class AccountHandler extends Handler {
    private final WeakReference<AccountActivity> mActivity;

    AccountHandler(AccountActivity activity) {
        super(Looper.getMainLooper());
        mActivity = new WeakReference<AccountActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        AccountActivity activity = mActivity.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case 0:
                activity.requestUserInfo();
                break;
            case 1:
                activity.onRequestEnd();
                break;
            case 2:
                activity.onUserStatePassed();
                break;
            case 3:
                activity.checkLoginState();
                break;
            default:
                break;
        }
    }
}
