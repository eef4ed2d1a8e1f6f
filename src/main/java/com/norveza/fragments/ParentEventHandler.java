package com.norveza.fragments;

import android.os.Handler;
import android.os.Message;

/**
 * The main screen's messages to the shelf tab: MSG_EDIT enters the shelf's edit mode (its manage
 * button), MSG_EXIT_EDIT leaves it, MSG_MORE opens or closes the shelf's more popup.
 */
class ParentEventHandler extends Handler {
    static final int MSG_EDIT = 1;
    static final int MSG_EXIT_EDIT = 2;
    static final int MSG_MORE = 3;

    private final BookShelfParentFragment parent;

    ParentEventHandler(BookShelfParentFragment parent) {
        this.parent = parent;
    }

    @Override
    public void handleMessage(Message msg) {
        BookshelfFragment shelf = (BookshelfFragment) parent.currentFragment;
        if (shelf == null) {
            return;
        }
        if (msg.what == MSG_EDIT) {
            shelf.enterEditMode();
        } else if (msg.what == MSG_EXIT_EDIT) {
            parent.refreshShelves();
        } else if (msg.what == MSG_MORE) {
            shelf.toggleMoreWindow();
        }
    }
}
