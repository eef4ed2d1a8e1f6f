package com.norveza.fragments;

import android.app.Activity;
import android.view.View;

import com.norveza.activity.viewport.BottomDialogViewport;

/**
 * The shelf's add-book sheet (hot recommendations, local import, Wi-Fi transfer).
 */
class AddBookDialogViewport extends BottomDialogViewport {

    AddBookDialogViewport(BookshelfFragment fragment, Activity activity, View contentView) {
        super(activity, contentView);
    }
}
