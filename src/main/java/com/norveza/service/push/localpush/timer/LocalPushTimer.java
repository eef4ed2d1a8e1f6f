package com.norveza.service.push.localpush.timer;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs a tagged task once after {@link #DELAY_MS}; a task scheduled again under the same tag
 * replaces the waiting one.
 */
public class LocalPushTimer {

    static final long DELAY_MS = 24 * 60 * 60 * 1000L;

    private static final LocalPushTimer INSTANCE = new LocalPushTimer();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Runnable> mTasks = new HashMap<>();

    public static LocalPushTimer getInstance() {
        return INSTANCE;
    }

    public synchronized void schedule(String tag, Runnable task) {
        cancel(tag);
        mTasks.put(tag, task);
        mHandler.postDelayed(task, DELAY_MS);
    }

    public synchronized void cancel(String tag) {
        Runnable task = mTasks.remove(tag);
        if (task != null) {
            mHandler.removeCallbacks(task);
        }
    }
}
