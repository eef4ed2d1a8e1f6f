package com.norveza.android.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.widget.RemoteViews;

/**
 * Gives a custom notification's text the colour of the system's notification text, so it stays
 * readable on the system's notification background.
 */
public class RemoteViewsUtils {

    public static void applyTextStyle(Context context, RemoteViews views, int viewId) {
        TypedArray a = context.obtainStyledAttributes(android.R.style.TextAppearance_Material_Notification,
                new int[]{android.R.attr.textColor});
        try {
            if (a.hasValue(0)) {
                views.setTextColor(viewId, a.getColor(0, 0));
            }
        } finally {
            a.recycle();
        }
    }
}
