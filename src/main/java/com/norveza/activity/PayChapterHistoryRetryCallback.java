package com.norveza.activity;

import android.view.View;

/** Loads the purchase history again once the network is back. */
class PayChapterHistoryRetryCallback implements Runnable {
    private final PayChapterHistoryActivity activity;

    PayChapterHistoryRetryCallback(PayChapterHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.errorLayout.setVisibility(View.GONE);
        activity.loadingLayout.setVisibility(View.VISIBLE);
        activity.loadHistory();
    }
}
