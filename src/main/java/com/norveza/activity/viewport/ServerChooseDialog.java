package com.norveza.activity.viewport;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * A plain dialog around a caller's content view (choice sheets and tip pop-ups).
 */
public class ServerChooseDialog extends Dialog {

    public ServerChooseDialog(Context context, View contentView) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        setCanceledOnTouchOutside(true);
    }
}
