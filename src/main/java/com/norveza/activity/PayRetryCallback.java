package com.norveza.activity;

import android.view.View;

/** Loads the recharge modes again once the network is back. */
class PayRetryCallback implements Runnable {
    private final PayActivity activity;

    PayRetryCallback(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.kLoadingErrorView.setVisibility(View.GONE);
        activity.loadingView.setVisibility(View.VISIBLE);
        activity.uiHandler.sendEmptyMessage(0);
    }
}
