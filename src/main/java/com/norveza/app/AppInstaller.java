package com.norveza.app;

import android.app.Application;

import com.norveza.controller.app.ServiceLocator;

/**
 * Installs what every process needs before the Application's own start-up: the registry of the
 * app's services (account, live, audio), through which the pages look them up.
 */
public class AppInstaller {

    public static void install(Application application) {
        ServiceLocator.init(application);
    }
}
