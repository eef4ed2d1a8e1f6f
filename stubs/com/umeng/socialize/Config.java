// Stand-in for the UMeng share SDK (sharing to other apps and signing in through them, not rebuilt): its global settings.
package com.umeng.socialize;

import android.app.Dialog;

public class Config {
    /** Sina Weibo's sign-in redirect address. */
    public static String REDIRECT_URL;
    /** The app's progress dialog, shown while a share is made ready, when dialogSwitch is on. */
    public static Dialog dialog;
    public static boolean dialogSwitch;
}
