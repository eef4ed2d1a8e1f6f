package com.norveza.activity;

/** Loads the recharge history page again once the network is back. */
class RechargesRetryCallback implements Runnable {
    private final RechargesActivity activity;

    RechargesRetryCallback(RechargesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showLoading();
    }
}
