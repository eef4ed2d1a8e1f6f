package com.norveza.android.handler;

import android.os.Handler;
import android.os.Looper;

/** Runs work on the main thread. */
public class UiThreadHelper {

    private static final UiThreadHelper INSTANCE = new UiThreadHelper();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static UiThreadHelper getInstance() {
        return INSTANCE;
    }

    public Handler getMainHandler() {
        return mMainHandler;
    }

    /** Runs at once when called on the main thread, else posts to it. */
    public void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }
}
