package com.norveza.activity;

/** Hands an answer to the mobile binding page on the main thread. */
class HandleResultTask implements Runnable {
    private final AccountMobileBindActivity mActivity;
    private final Object mData;

    HandleResultTask(AccountMobileBindActivity activity, Object data) {
        mActivity = activity;
        mData = data;
    }

    @Override
    public void run() {
        mActivity.handleResult(mData);
    }
}
