package com.norveza.reader;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The classic reader's page geometry: the size of the page it draws, which is the screen's.
 */
public class DisplayHelper {
    private final Context mContext;

    public DisplayHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public int getWidth() {
        return metrics().widthPixels;
    }

    public int getHeight() {
        return metrics().heightPixels;
    }

    private DisplayMetrics metrics() {
        return mContext.getResources().getDisplayMetrics();
    }
}
