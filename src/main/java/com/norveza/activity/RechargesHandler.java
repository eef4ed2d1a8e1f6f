/*
 * Turns the recharge history's numbered messages into calls on RechargesActivity and changes to
 * its loading view, error view and list footer.
 */
package com.norveza.activity;

import android.content.Context;
import android.os.Message;
import android.view.View;

import com.norveza.common.UiHandler;
import com.norveza.controllerpad.R;

/** The recharge history's states: 0 set up, 1 a page came, 2 failed, 3 no further page. */
class RechargesHandler extends UiHandler {
    private final RechargesActivity activity;

    RechargesHandler(Context context, RechargesActivity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void handleCompatMessage(Message msg) {
        // Messages that arrive after the screen has started finishing are dropped, so no view of a
        // closing screen is touched.
        if (activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case 0:
                activity.onRequestStart();
                break;
            case 1:
                activity.onRequestEnd();
                break;
            case 2:
                // Codes 2 and 3 both hide the loading view and stop the footer; only 2 also shows
                // the error layout.
                activity.loadingView.setVisibility(View.GONE);
                activity.findViewById(R.id.include_error).setVisibility(View.VISIBLE);
                activity.footerView.finishLoading();
                break;
            case 3:
                activity.loadingView.setVisibility(View.GONE);
                activity.footerView.finishLoading();
                break;
            default:
                break;
        }
    }
}
