package com.norveza.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Runs the search results page's steps on the main thread: build the page, show the popup words. */
class ResultHandler extends Handler {

    private final BookSearchResultActivity activity;

    ResultHandler(BookSearchResultActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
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
            default:
                break;
        }
    }
}
