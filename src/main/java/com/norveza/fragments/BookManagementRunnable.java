package com.norveza.fragments;

/**
 * Closes the shelf's more popup before one of its items opens its screen.
 */
class BookManagementRunnable implements Runnable {
    private final BookshelfFragment fragment;

    BookManagementRunnable(BookshelfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.moreWindow != null && fragment.moreWindow.isShowing()) {
            fragment.moreWindow.dismiss();
        }
    }
}
