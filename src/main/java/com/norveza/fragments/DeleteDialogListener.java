package com.norveza.fragments;

import android.content.DialogInterface;

/**
 * When the delete sheet closes outside edit mode, the long-pressed book is no longer chosen.
 */
class DeleteDialogListener implements DialogInterface.OnDismissListener {
    private final BookshelfFragment fragment;

    DeleteDialogListener(BookshelfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!fragment.parentFragment.isEditMode() && fragment.selectedBooks != null) {
            fragment.selectedBooks.clear();
        }
    }
}
