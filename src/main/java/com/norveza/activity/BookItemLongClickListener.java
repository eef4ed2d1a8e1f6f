/*
 * Handles a long press on a book bag row: the row's book id is read at press time and captured,
 * and only the dialog's positive button passes it to the screen's deleteBook, while cancel just
 * closes the dialog.
 */
package com.norveza.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.norveza.controllerpad.R;

/**
 * A long press on a book bag row asks, then deletes the book from the bag.
 */
class BookItemLongClickListener implements AdapterView.OnItemLongClickListener {
    private final MyBookBagActivity activity;

    BookItemLongClickListener(MyBookBagActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final String bookId = activity.bookList.get(position).getBookId();
        new AlertDialog.Builder(activity).setMessage(R.string.bookbag_delete_confirm)
                .setNegativeButton(R.string.bookshelf_edit_cancel, null)
                .setPositiveButton(R.string.bookshelf_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.deleteBook(bookId);
                    }
                }).show();
        // Returning true consumes the long press, so the row's ordinary click does not also fire.
        return true;
    }
}
