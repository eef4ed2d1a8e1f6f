package com.norveza.android.app;

/**
 * Marks that the program has been started in the foreground (Application with start-up enabled,
 * or the splash screen), so background jobs can tell whether the app runs.
 */
public class AppInitializer {

    private static final AppInitializer INSTANCE = new AppInitializer();

    private volatile boolean mAppRunning;

    public static AppInitializer getInstance() {
        return INSTANCE;
    }

    public void init() {
        mAppRunning = true;
    }

    public boolean isAppRunning() {
        return mAppRunning;
    }
}
