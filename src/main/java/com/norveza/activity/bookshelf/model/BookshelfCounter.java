package com.norveza.activity.bookshelf.model;

import com.norveza.activity.bookshelf.dialog.DialogStateManager;

/**
 * How many of the bookshelf's pop-up dialogs show now (0 or 1: they show one at a time).
 */
public class BookshelfCounter {

    public static int getCount() {
        return DialogStateManager.getShowingDialog() > 0 ? 1 : 0;
    }
}
