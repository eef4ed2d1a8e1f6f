package com.norveza.reader;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The classic reader's display state, one for the open reader: the size of the page it draws,
 * which is the screen's. create() makes it when the reader opens, release() drops it.
 */
public class DisplayHelper {
    private static DisplayHelper sInstance;

    private final Context mContext;

    private DisplayHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized DisplayHelper create(Context context) {
        sInstance = new DisplayHelper(context);
        return sInstance;
    }

    public static synchronized DisplayHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DisplayHelper(context);
        }
        return sInstance;
    }

    public static synchronized void release() {
        sInstance = null;
    }

    public int getWidth() {
        return getScreenWidth();
    }

    public int getHeight() {
        return getScreenHeight();
    }

    public int getScreenWidth() {
        return metrics().widthPixels;
    }

    public int getScreenHeight() {
        return metrics().heightPixels;
    }

    private DisplayMetrics metrics() {
        return mContext.getResources().getDisplayMetrics();
    }
}
