package com.norveza.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * The older screens' handler: hands each message to the screen's handleMessage2 while the screen
 * is alive.
 */
class ActivityHandler extends Handler {

    private final WeakReference<ActivityBase> mActivity;

    ActivityHandler(ActivityBase activity) {
        super(Looper.getMainLooper());
        mActivity = new WeakReference<ActivityBase>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        ActivityBase activity = mActivity.get();
        if (activity != null && !activity.isFinishing()) {
            activity.handleMessage2(msg);
        }
    }
}
