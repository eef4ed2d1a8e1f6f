/*
 * Passes one book's download state and percent to the shelf adapter, which updates that book's
 * tile.
 */
package com.norveza.fragments;

/**
 * Shows a book's download state and percent on the shown shelf's tile.
 */
class DownloadProgressTask implements Runnable {
    private final BookShelfParentFragment parent;
    private final int state;
    private final String bookId;
    private final float percent;

    DownloadProgressTask(BookShelfParentFragment parent, int state, String bookId, float percent) {
        this.parent = parent;
        this.state = state;
        this.bookId = bookId;
        this.percent = percent;
    }

    @Override
    public void run() {
        // Assumes the parent's current child is a BookshelfFragment or null.
        BookshelfFragment shelf = (BookshelfFragment) parent.currentFragment;
        // Skips when there is no shelf yet or its adapter has not been created.
        if (shelf != null && shelf.bookAdapter != null) {
            shelf.bookAdapter.setDownloadState(bookId, state, percent);
        }
    }
}
