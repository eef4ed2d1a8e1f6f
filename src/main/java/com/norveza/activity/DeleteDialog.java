package com.norveza.activity;

import android.view.View;

import com.norveza.activity.viewport.BottomDialogViewport;

/** The bottom sheet that asks whether to delete a downloaded book; its buttons are in the view. */
class DeleteDialog extends BottomDialogViewport {

    DeleteDialog(BookDownloadActivity activity, View.OnClickListener listener, View contentView) {
        super(activity, contentView);
    }
}
