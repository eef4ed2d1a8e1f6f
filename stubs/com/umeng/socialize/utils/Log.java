// Stand-in for the UMeng share SDK (sharing to other apps and signing in through them, not rebuilt): its logger, handing on to Android's.
package com.umeng.socialize.utils;

public class Log {
    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
