/*
 * Declares two debug level constants and three static hooks that take a context or application;
 * each hook returns at once without any effect.
 */
package com.norveza.developer;

import android.app.Application;
import android.content.Context;

public class DebugSetup {

    public final static int LEVEL_BASIC = 1;
    public final static int LEVEL_FULL = 4;

    public static void enableDebugMode(Context context, boolean resetLocalJson){
    }

    public static void prepareDebugApp(Application application) {
    }


    public static void applyDebugLevel(Application application, int debugLevel) {
    }

}
