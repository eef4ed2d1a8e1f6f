package com.norveza.activity.Fragments;

/** Asks for the BookSearchRankFragment's ranking again once the network is back. */
class BookSearchRankRetryCallback implements Runnable {

    private final BookSearchRankFragment fragment;

    BookSearchRankRetryCallback(BookSearchRankFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.requestRankData();
    }
}
