package com.norveza.android.utils;

import android.graphics.Rect;
import android.view.View;

/** Bounds checks of views. */
public class ViewBoundsUtils {

    /** Whether the point (window coordinates) lies inside the view's bounds in the window. */
    public static boolean isTouchInside(View view, int x, int y) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        Rect bounds = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        return bounds.contains(x, y);
    }
}
