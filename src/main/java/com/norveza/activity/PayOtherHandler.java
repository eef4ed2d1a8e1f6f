/*
 * Maps the card-type list screen's MSG_ codes to steps. It can start the request UI, ask payHelper
 * for the types of the screen's modeId, end the request once data loaded, or swap the loading view
 * for the error view.
 */
package com.norveza.activity;

import android.content.Context;
import android.os.Message;
import android.view.View;

import com.norveza.common.UiHandler;

/** The card-type list's steps, by the screen's MSG_ codes. */
class PayOtherHandler extends UiHandler {
    private final PayOtherActivity activity;

    PayOtherHandler(Context context, PayOtherActivity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void handleCompatMessage(Message msg) {
        // Late messages for a finishing screen are dropped before any view is touched.
        if (activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case PayOtherActivity.MSG_SHOW_LIST:
                activity.onRequestStart();
                break;
            case PayOtherActivity.MSG_INIT:
                // PayOtherRetryCallback sends MSG_INIT again after hiding the error view, so both
                // the first load and each retry request the types here.
                activity.payHelper.requestPayTypes(activity.modeId);
                break;
            case PayOtherActivity.MSG_DATA_LOADED:
                activity.loadingView.setVisibility(View.GONE);
                activity.onRequestEnd();
                break;
            case PayOtherActivity.MSG_LOAD_FAILED:
                activity.loadingView.setVisibility(View.GONE);
                activity.errorView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
