package com.norveza.android.app;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.norveza.android.launch.AppContextHolder;

/**
 * Base of the program's Application: makes the application context reachable through
 * {@link AppContext} and offers the main-thread handler.
 */
public class BaseApplication extends Application {

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AppContext.init(this);
    }

    public Application getApplication() {
        return this;
    }

    public static Context getAppContext() {
        return AppContext.getContext();
    }

    public static Handler getMainHandler() {
        return AppContextHolder.getInstance().getMainHandler();
    }

    public static Handler getApplicationHandler() {
        return getMainHandler();
    }
}
