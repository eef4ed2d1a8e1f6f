package com.norveza.swiftp;

import android.content.Context;

/** The screen in the foreground for the pay flow, or null. */
public class Globals {
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }
}
