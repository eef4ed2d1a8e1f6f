package com.norveza.fragments;

import com.norveza.activity.MainActivity;

/**
 * The add-book sheet's hot recommendations: the book store tab.
 */
class HotRecommendDelayedRunnable implements Runnable {
    private final BookshelfFragment fragment;

    HotRecommendDelayedRunnable(BookshelfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        MainActivity.open(fragment.getActivity(), MainActivity.TAG_BOOKSTORE);
    }
}
