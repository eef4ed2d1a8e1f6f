/*
 * Starts the local import screen from the shelf fragment's activity.
 */
package com.norveza.fragments;

import android.app.Activity;
import android.content.Intent;

import com.norveza.localimport.LocalImportMangementAcitvity;

/**
 * Opens the local import screen.
 */
class LocalLoadRunnable implements Runnable {
    private final BookshelfFragment fragment;

    LocalLoadRunnable(BookshelfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Null when the fragment is detached. The next line needs it to be attached.
        Activity activity = fragment.getActivity();
        activity.startActivity(new Intent(activity, LocalImportMangementAcitvity.class));
    }
}
