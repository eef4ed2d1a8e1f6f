package com.norveza.activity;

import android.os.Message;

/**
 * The account page's steps: 0 set the page up and load the user, 1 an answer came, 2 the check
 * passed, 3 it failed.
 */
class AccountHandler extends ScreenHandler<AccountActivity> {

    AccountHandler(AccountActivity activity) {
        super(activity);
    }

    @Override
    protected void handle(AccountActivity activity, Message msg) {
        switch (msg.what) {
            case 0:
                activity.onRequestStart();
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
