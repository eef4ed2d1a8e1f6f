/*
 * Stand-in for the app-wall (offer wall) service's manager (ad services are not rebuilt): the
 * service promotes no apps here, so there are no installs to check.
 */
package com.norveza.appwall.appmanage;

public class AppWallManager {

    private static AppWallManager sInstance;

    public static synchronized void init() {
        if (sInstance == null) {
            sInstance = new AppWallManager();
        }
    }

    public static synchronized AppWallManager getInstance() {
        init();
        return sInstance;
    }

    /** Checks which promoted apps got installed; none are promoted here. */
    public void checkApps() {
    }
}
