/*
 * Turns the Alipay amount screen's MSG_ codes into UI steps. It can start the request UI, ask the
 * pay controller for type "1" pay types, end the request once the list is ready, handle the
 * order's pay status, or swap the loading view for the error view on failure.
 */
package com.norveza.activity;

import android.content.Context;
import android.os.Message;
import android.view.View;

import com.norveza.common.UiHandler;

/** The Alipay amount list's steps, by the screen's MSG_ codes. */
class PayAlipayHandler extends UiHandler {
    private final PayAlipayActivity activity;

    PayAlipayHandler(Context context, PayAlipayActivity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void handleCompatMessage(Message msg) {
        // Messages that arrive after the screen began finishing are dropped, so no view or
        // controller is touched on a closing screen.
        if (activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case PayAlipayActivity.MSG_PAY_INIT:
                activity.onRequestStart();
                break;
            case PayAlipayActivity.MSG_INIT:
                activity.payController.requestPayTypes("1");
                break;
            case PayAlipayActivity.MSG_LIST_READY:
                // The loading view is hidden in both the ready and the failed case; only failure
                // shows the error view, which PayAlipayRetryCallback hides again before re-sending
                // MSG_INIT.
                activity.loadingLayout.setVisibility(View.GONE);
                activity.onRequestEnd();
                break;
            case PayAlipayActivity.MSG_ORDER_READY:
                activity.handlePayStatus();
                break;
            case PayAlipayActivity.MSG_FAILED:
                activity.loadingLayout.setVisibility(View.GONE);
                activity.errorLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
