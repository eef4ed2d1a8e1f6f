package com.norveza.android.app;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application for code that has no context at hand. {@link BaseApplication} sets it
 * when its base context is attached.
 */
public class AppContext {

    private static Application sApplication;

    public static void init(Context context) {
        sApplication = context instanceof Application ? (Application) context
                : (Application) context.getApplicationContext();
    }

    public static Application getContext() {
        return sApplication;
    }

    public static Application getAppContext() {
        return sApplication;
    }

    public static Application getInstance() {
        return sApplication;
    }

    public static Application get() {
        return sApplication;
    }
}
