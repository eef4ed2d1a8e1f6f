package com.norveza.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/** A screen's handler on the main thread, holding it weakly: messages reach it while it is alive. */
public abstract class ScreenHandler<A extends Activity> extends Handler {
    private final WeakReference<A> mActivity;

    protected ScreenHandler(A activity) {
        super(Looper.getMainLooper());
        mActivity = new WeakReference<A>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        A activity = mActivity.get();
        if (activity != null && !activity.isFinishing()) {
            handle(activity, msg);
        }
    }

    protected abstract void handle(A activity, Message msg);
}
