package com.norveza.fragments;

import com.norveza.database.model.BookMarkInfo;

/**
 * Marks a tile's download as paused (2) once its tap stopped it.
 */
class StopDownloadRunnable implements Runnable {
    private final BookshelfFragment fragment;
    private final BookMarkInfo info;

    StopDownloadRunnable(BookshelfFragment fragment, BookMarkInfo info) {
        this.fragment = fragment;
        this.info = info;
    }

    @Override
    public void run() {
        fragment.bookAdapter.setDownloadState(info.getBookId(), 2, -1f);
    }
}
