package com.norveza.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs the search start page's steps on the main thread: build the page, show the popup words
 * under the box, keep a newer hot keyword.
 */
class ParentHandler extends Handler {

    private final BookSearchParentActivity activity;

    ParentHandler(BookSearchParentActivity activity) {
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
                activity.initViews();
                break;
            case 1:
                if (activity.searchViewport != null) {
                    activity.searchViewport.show(activity, activity.searchBox.getText().toString(),
                            activity.searchBoxLayout, activity.results);
                }
                break;
            case 2:
                activity.saveKeywordIfNew();
                break;
            default:
                break;
        }
    }
}
