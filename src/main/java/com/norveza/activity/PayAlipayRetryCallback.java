package com.norveza.activity;

import android.view.View;

/** Loads the Alipay amounts again once the network is back. */
class PayAlipayRetryCallback implements Runnable {
    private final PayAlipayActivity activity;

    PayAlipayRetryCallback(PayAlipayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.errorLayout.setVisibility(View.GONE);
        activity.loadingLayout.setVisibility(View.VISIBLE);
        activity.uiHandler.sendEmptyMessage(PayAlipayActivity.MSG_INIT);
    }
}
