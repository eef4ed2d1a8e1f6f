/*
 * Turns the recharge entry screen's numbered messages into UI changes on the activity passed to
 * handle. PayRetryCallback re-sends code 0 after hiding the error view, so code 0 serves both the
 * first load and every retry.
 */
package com.norveza.activity;

import android.os.Message;
import android.view.View;

/**
 * The recharge entry screen's steps: 3 find the views, 0 load the modes, 1 they came, 2 failed.
 */
class PayStateHandler extends ScreenHandler<PayActivity> {

    PayStateHandler(PayActivity activity) {
        super(activity);
    }

    @Override
    protected void handle(PayActivity activity, Message msg) {
        switch (msg.what) {
            case 3:
                activity.onRequestStart();
                break;
            case 0:
                activity.payInfoLoader.requestPayInfo();
                break;
            case 1:
                activity.loadingView.setVisibility(View.GONE);
                activity.onRequestEnd();
                break;
            case 2:
                // Both outcomes hide the loading view; only failure reveals the error view, which
                // the retry callback hides again.
                activity.loadingView.setVisibility(View.GONE);
                activity.kLoadingErrorView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
