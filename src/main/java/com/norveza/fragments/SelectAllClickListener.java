/*
 * Copies the checkbox's state into the fragment's flag, which DeleteBooksRunnable reads later.
 */
package com.norveza.fragments;

import android.view.View;
import android.widget.CheckBox;

/**
 * The delete sheet's "also delete the file" box.
 */
class SelectAllClickListener implements View.OnClickListener {
    private final BookshelfFragment fragment;

    SelectAllClickListener(BookshelfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The clicked view must be a CheckBox.
        fragment.selectAllChecked = ((CheckBox) v).isChecked();
    }
}
