package com.norveza.fragments;

import android.app.Activity;
import android.content.Intent;

import com.norveza.activity.BookShelfFileMangementAcitvity;

/**
 * The add-book sheet's Wi-Fi item: the SD-card file screen, whose Wi-Fi button scans for books.
 */
class WifiTransferRunnable implements Runnable {
    private final BookshelfFragment fragment;

    WifiTransferRunnable(BookshelfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Activity activity = fragment.getActivity();
        activity.startActivity(new Intent(activity, BookShelfFileMangementAcitvity.class));
    }
}
