package com.norveza.android.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.widget.RemoteViews;

/**
 * Gives the text of a custom notification view the system's notification text colour, so that it
 * stays readable on the system's notification background.
 */
public final class RemoteViewUtils {

    private RemoteViewUtils() {
    }

    public static void bindText(Context context, RemoteViews remoteViews, int viewId) {
        TypedArray a = context.obtainStyledAttributes(android.R.style.TextAppearance_Material_Notification,
                new int[]{android.R.attr.textColor});
        int color = a.getColor(0, 0xFF333333);
        a.recycle();
        remoteViews.setTextColor(viewId, color);
    }
}
