package com.norveza.app;

import com.norveza.database.core.DatabaseManager;

/**
 * Step 2 of milestone 100010, off the main thread: opens the app's databases.
 */
public class AppDelegate {

    public static void onAsyncInit() {
        DatabaseManager.getInstance().init(NorvezaApplication.getAppContext());
    }
}
