package com.norveza.android.app;

import com.norveza.common.AppUtils;

/**
 * Tells background jobs whether the program runs: it has been started in the foreground
 * (Application with start-up enabled, or the splash screen) and one of its screens is open (the
 * activity lifecycle reports them to {@link AppUtils}). A process that the system starts for a
 * job alone opens none.
 */
public class AppInitializer {

    private static final AppInitializer INSTANCE = new AppInitializer();

    private volatile boolean mStarted;

    public static AppInitializer getInstance() {
        return INSTANCE;
    }

    public void init() {
        mStarted = true;
    }

    public boolean isAppRunning() {
        return mStarted && AppUtils.getTopActivity() != null;
    }
}
