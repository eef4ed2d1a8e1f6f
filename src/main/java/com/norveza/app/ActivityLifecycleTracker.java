package com.norveza.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.norveza.application.AppLifecycleHelper;
import com.norveza.common.AppUtils;
import com.norveza.common.RetryManager;

/**
 * Keeps the activity in the foreground for the crash log, for every screen of the app, and drops
 * the retries a destroyed screen left waiting.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        AppUtils.onActivityCreated(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        AppLifecycleHelper.setCurrentActivity(activity);
        AppUtils.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        AppLifecycleHelper.clearCurrentActivity();
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        AppUtils.onActivityDestroyed(activity);
        RetryManager.getInstance().cancel(activity);
    }
}
