/*
 * A centred white text view with dark grey text and equal padding that shows whatever description
 * setContent is given.
 */
package com.norveza.y4.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The body of {@link PrivilegeInfoDialog}: the privilege's description as text.
 */
public class PrivilegeInfoView extends TextView {

    public PrivilegeInfoView(Context context) {
        super(context);
        // Converts 16dp to pixels and truncates, so a density of 2.0 gives 32 pixels.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFFFFFFF);
        setTextColor(0xFF333333);
    }

    public void setContent(String content) {
        setText(content);
    }
}
