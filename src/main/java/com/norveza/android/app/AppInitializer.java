package com.norveza.android.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells background jobs whether the program runs: its start-up (Application with start-up
 * enabled, or the splash screen) follows the program's screens, and the program runs while one
 * of them is open. A process that the system starts for a job alone opens none.
 */
public class AppInitializer {

    private static final AppInitializer INSTANCE = new AppInitializer();

    private volatile OpenScreens mScreens;

    public static AppInitializer getInstance() {
        return INSTANCE;
    }

    public synchronized void init() {
        Application app = AppContext.getContext();
        if (app != null && (mScreens == null || mScreens.app != app)) {
            mScreens = new OpenScreens(app);
            app.registerActivityLifecycleCallbacks(mScreens);
        }
    }

    public boolean isAppRunning() {
        OpenScreens screens = mScreens;
        return screens != null && screens.count > 0;
    }

    /** Counts the application's activities between their creation and destruction. */
    private static class OpenScreens implements Application.ActivityLifecycleCallbacks {
        final Application app;
        volatile int count;

        OpenScreens(Application app) {
            this.app = app;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            count++;
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            count = Math.max(0, count - 1);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
