/*
 * Pairs an Activity with whether it is currently resumed. ScreenshotDetector reads both: the flag
 * to decide whether to skip the overlay, and the Activity to launch the overlay from.
 */
package com.norveza.controller.share.screenshot;

import android.app.Activity;

/**
 * 前台Activity对象和其状态
 */
class ForegroundActivityState {

    private boolean resumed;
    private Activity activity;

    public boolean isResumed() {
        return resumed;
    }

    public void setResumed(boolean resumed) {
        this.resumed = resumed;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public ForegroundActivityState(boolean resumed, Activity activity) {
        this.resumed = resumed;
        this.activity = activity;
    }
}
