package com.norveza.activity;

import android.os.Handler;
import android.os.Message;

/**
 * The book bag screen's messages: 1 load the bag, 2 show the books, 3 or 5 nothing to show,
 * 4 no SD card.
 */
class BookBagHandler extends Handler {
    private final MyBookBagActivity activity;

    BookBagHandler(MyBookBagActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                activity.loadBookBag();
                break;
            case 2:
                activity.showBookList();
                break;
            case 4:
                activity.showEmptyState(true);
                break;
            default:
                activity.showEmptyState(false);
                break;
        }
    }
}
