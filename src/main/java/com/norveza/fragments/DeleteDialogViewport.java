/*
 * The shelf's delete sheet. It passes only the activity and the content view on to the
 * bottom-sheet base.
 */
package com.norveza.fragments;

import android.app.Activity;
import android.view.View;

import com.norveza.activity.viewport.BottomDialogViewport;

/**
 * The shelf's delete sheet.
 */
class DeleteDialogViewport extends BottomDialogViewport {

    DeleteDialogViewport(BookshelfFragment fragment, Activity activity, View contentView) {
        // The fragment argument is not stored.
        super(activity, contentView);
    }
}
