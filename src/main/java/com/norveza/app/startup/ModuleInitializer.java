package com.norveza.app.startup;

import com.norveza.android.app.AppContext;
import com.norveza.controller.app.ServiceLocator;

/**
 * Starts the app's service modules (account, live, audio) from the splash; the first start wins.
 */
public class ModuleInitializer {

    private static final ModuleInitializer sInstance = new ModuleInitializer();

    public static ModuleInitializer getInstance() {
        return sInstance;
    }

    public void start() {
        ServiceLocator.init(AppContext.getInstance());
    }
}
