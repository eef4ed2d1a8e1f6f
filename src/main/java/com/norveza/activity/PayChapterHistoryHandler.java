/*
 * Maps the purchase history screen's numbered messages to UI steps on the activity that handle
 * receives with each message.
 */
package com.norveza.activity;

import android.os.Message;
import android.view.View;

/** The purchase history's steps: 0 set up and load, 1 a page came, 2 nothing came, 3 a page failed. */
class PayChapterHistoryHandler extends ScreenHandler<PayChapterHistoryActivity> {

    PayChapterHistoryHandler(PayChapterHistoryActivity activity) {
        super(activity);
    }

    @Override
    protected void handle(PayChapterHistoryActivity activity, Message msg) {
        switch (msg.what) {
            case 0:
                // The request UI is started before setupView builds the list.
                activity.onRequestStart();
                activity.setupView();
                break;
            case 1:
                activity.onRequestEnd();
                break;
            case 2:
                activity.loadingLayout.setVisibility(View.GONE);
                activity.errorLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                // A failed later page only stops the footer's loading and keeps the rows already
                // shown, whereas code 2 replaces the whole screen with the error view.
                activity.footer.stopLoading();
                break;
            default:
                break;
        }
    }
}
