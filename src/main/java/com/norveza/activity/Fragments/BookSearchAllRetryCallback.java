package com.norveza.activity.Fragments;

/** Asks for the BookSearchAllFragment's ranking again once the network is back. */
class BookSearchAllRetryCallback implements Runnable {

    private final BookSearchAllFragment fragment;

    BookSearchAllRetryCallback(BookSearchAllFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.requestRankData();
    }
}
