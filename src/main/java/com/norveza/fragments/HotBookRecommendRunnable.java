package com.norveza.fragments;

/**
 * Closes the add-book sheet before one of its items opens its screen.
 */
class HotBookRecommendRunnable implements Runnable {
    private final BookshelfFragment fragment;

    HotBookRecommendRunnable(BookshelfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.addBookDialog != null) {
            fragment.addBookDialog.dismiss();
        }
    }
}
