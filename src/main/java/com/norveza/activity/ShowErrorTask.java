package com.norveza.activity;

/**
 * A Weibo sign-in failed: ends the binding request and says so.
 */
class ShowErrorTask implements Runnable {
    private final AccountBindActivity.AccountBindCallback mCallback;

    ShowErrorTask(AccountBindActivity.AccountBindCallback callback) {
        mCallback = callback;
    }

    @Override
    public void run() {
        if (mCallback.isActivityAlive()) {
            mCallback.activityRef.get().postUnbind();
            mCallback.activityRef.get().showToast("网络连接超时");
        }
    }
}
