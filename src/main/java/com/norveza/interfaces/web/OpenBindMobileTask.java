package com.norveza.interfaces.web;

import com.norveza.activity.AccountMobileBindActivity;

/**
 * Opens the screen that binds a mobile number to the account.
 */
class OpenBindMobileTask implements Runnable {

    private final NorvezaWebJsBaseInterface mJsInterface;

    OpenBindMobileTask(NorvezaWebJsBaseInterface jsInterface) {
        mJsInterface = jsInterface;
    }

    @Override
    public void run() {
        AccountMobileBindActivity.start(mJsInterface.getActivity(), AccountMobileBindActivity.TYPE_BIND_NEW);
    }
}
