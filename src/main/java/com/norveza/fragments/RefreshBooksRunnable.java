package com.norveza.fragments;

/**
 * Redraws the shelf's tiles (download states and update marks change after a load).
 */
class RefreshBooksRunnable implements Runnable {
    private final BookshelfFragment fragment;

    RefreshBooksRunnable(BookshelfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.bookAdapter != null) {
            fragment.bookAdapter.notifyDataSetChanged();
        }
    }
}
