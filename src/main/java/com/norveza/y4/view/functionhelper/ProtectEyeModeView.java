package com.norveza.y4.view.functionhelper;

import android.content.Context;
import android.view.View;

/**
 * The eye-protection filter: a full-screen view, tinted by its background colour, that
 * {@link ProtectEyeModeHelper} lays over the window. It takes no touches.
 */
public class ProtectEyeModeView extends View {

    public ProtectEyeModeView(Context context) {
        super(context);
        setClickable(false);
        setFocusable(false);
    }
}
