/*
 * Focusable PopupWindow of the given width that wraps its content's height and has a white
 * background.
 */
package com.norveza.activity.viewport;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * The shelf's "more" popup; a tap outside it closes it.
 */
public class MorePopupWindow extends PopupWindow {

    public MorePopupWindow(Activity activity, View contentView, int width) {
        super(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setOutsideTouchable(true);
        // A background drawable is what lets setOutsideTouchable close the popup on older Android
        // versions.
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
    }
}
