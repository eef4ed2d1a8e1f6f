package com.norveza.activity;

import android.view.View;

/** Loads the card types again once the network is back. */
class PayOtherRetryCallback implements Runnable {
    private final PayOtherActivity activity;

    PayOtherRetryCallback(PayOtherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.errorView.setVisibility(View.GONE);
        activity.loadingView.setVisibility(View.VISIBLE);
        activity.handler.sendEmptyMessage(PayOtherActivity.MSG_INIT);
    }
}
