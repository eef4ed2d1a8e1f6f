package com.norveza.interfaces.web;

import com.norveza.activity.LoginActivity;

/**
 * Opens the login screen; the page learns the result through JUMPLOGIN_REQUESTCODE.
 */
class OpenLoginTask implements Runnable {

    private final NorvezaWebJsBaseInterface mJsInterface;

    OpenLoginTask(NorvezaWebJsBaseInterface jsInterface) {
        mJsInterface = jsInterface;
    }

    @Override
    public void run() {
        LoginActivity.startNormalForResult(mJsInterface.getActivity(),
                NorvezaWebJsBaseInterface.JUMPLOGIN_REQUESTCODE);
    }
}
