package com.norveza.activity;

import android.content.Context;
import android.view.View;

import com.norveza.activity.viewport.BottomDialogViewport;

/**
 * The file browser's sheet of scan modes; its items call back the browser.
 */
class ScanPopup extends BottomDialogViewport {

    ScanPopup(Context context, View.OnClickListener listener, View contentView) {
        super(context, contentView);
    }
}
