package com.norveza.common;

import android.os.SystemClock;

import com.norveza.base.statistics.log.LogUtils;

/**
 * Logs how long the steps of a slow job take: each mark or record logs the time since the last
 * one, and stop or finish the total.
 */
public class PerformanceTimer {

    private static final String TAG = "PerformanceTimer";
    private long mStart;
    private long mLast;

    public void start() {
        mStart = SystemClock.elapsedRealtime();
        mLast = mStart;
    }

    public void record(String step) {
        long now = SystemClock.elapsedRealtime();
        LogUtils.d(TAG, step + ": " + (now - mLast) + " ms");
        mLast = now;
    }

    public void mark(String step) {
        record(step);
    }

    public void stop() {
        LogUtils.d(TAG, "total: " + (SystemClock.elapsedRealtime() - mStart) + " ms");
    }

    public void finish() {
        stop();
    }
}
