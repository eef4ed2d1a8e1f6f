package com.norveza.android.app;

import android.content.Context;

/**
 * Holds the application context for code that has none at hand. {@link BaseApplication} sets it
 * when its base context is attached.
 */
public class AppContext {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static Context getAppContext() {
        return sContext;
    }

    public static Context getInstance() {
        return sContext;
    }

    public static Context get() {
        return sContext;
    }
}
