/*
 * Opens the offline manager through the base activity's open helper, passing the book download
 * manager class as the screen to show.
 */
package com.norveza.fragments;

import com.norveza.activity.BaseOfflineManagerActivity;
import com.norveza.download.batch.BookDownloadManagerActivity;

/**
 * Opens the offline (download) manager.
 */
class OfflineManagementRunnable implements Runnable {
    private final BookshelfFragment fragment;

    OfflineManagementRunnable(BookshelfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Needs the fragment to be attached for its activity.
        BaseOfflineManagerActivity.open(fragment.getActivity(), BookDownloadManagerActivity.class);
    }
}
