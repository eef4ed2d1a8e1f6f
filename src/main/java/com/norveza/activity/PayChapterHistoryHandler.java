package com.norveza.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

/** The purchase history's steps: 0 set up and load, 1 a page came, 2 nothing came, 3 a page failed. */
class PayChapterHistoryHandler extends Handler {
    private final WeakReference<PayChapterHistoryActivity> mActivity;

    PayChapterHistoryHandler(PayChapterHistoryActivity activity) {
        super(Looper.getMainLooper());
        mActivity = new WeakReference<PayChapterHistoryActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        PayChapterHistoryActivity activity = mActivity.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case 0:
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
                activity.footer.stopLoading();
                break;
            default:
                break;
        }
    }
}
