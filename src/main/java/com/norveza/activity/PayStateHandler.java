package com.norveza.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * The recharge entry screen's steps: 3 find the views, 0 load the modes, 1 they came, 2 failed.
 */
class PayStateHandler extends Handler {
    private final WeakReference<PayActivity> mActivity;

    PayStateHandler(PayActivity activity) {
        super(Looper.getMainLooper());
        mActivity = new WeakReference<PayActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        PayActivity activity = mActivity.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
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
                activity.loadingView.setVisibility(View.GONE);
                activity.kLoadingErrorView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
