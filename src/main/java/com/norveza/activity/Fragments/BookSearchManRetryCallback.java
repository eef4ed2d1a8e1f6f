package com.norveza.activity.Fragments;

/** Asks for the BookSearchManFragment's ranking again once the network is back. */
class BookSearchManRetryCallback implements Runnable {

    private final BookSearchManFragment fragment;

    BookSearchManRetryCallback(BookSearchManFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.requestRankData();
    }
}
