package com.norveza.activity.viewport;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

/** The night-mode notice: its view lets the reader set the night brightness. */
class NightModeDialog extends Dialog {
    NightModeDialog(Activity activity, View view) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        setCanceledOnTouchOutside(true);
    }
}
