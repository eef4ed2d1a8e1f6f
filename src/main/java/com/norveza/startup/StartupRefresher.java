package com.norveza.startup;

import com.norveza.android.app.AppContext;
import com.norveza.model.NewUserManager;

/**
 * Refreshes, once the splash shows, the user's start-up info from the back end: the new or
 * returning user flags and the new user's gift text.
 */
public class StartupRefresher {

    private static final StartupRefresher sInstance = new StartupRefresher();

    public static StartupRefresher getInstance() {
        return sInstance;
    }

    public void refresh() {
        new NewUserManager(AppContext.getInstance(), null).fetchNewUserInfo(false);
    }
}
