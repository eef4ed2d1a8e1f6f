package com.norveza.activity.viewport;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

/**
 * Base of the app's own full dialogs: no system title. Subclasses name a type, which callers
 * record to know which dialog was shown, and a style, which this plain base draws alike.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    protected int getDialogType() {
        return 0;
    }

    protected int getStyle() {
        return 0;
    }
}
