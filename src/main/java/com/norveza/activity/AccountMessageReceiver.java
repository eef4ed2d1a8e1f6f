package com.norveza.activity;

import com.norveza.common.MessageBus;

/**
 * The account page's messages: any message checks the login state again.
 */
class AccountMessageReceiver implements MessageBus.Receiver {
    private final AccountActivity mActivity;

    AccountMessageReceiver(AccountActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onMessage(int what) {
        mActivity.checkLoginState();
    }
}
