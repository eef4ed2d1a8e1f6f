package com.norveza.activity.Fragments;

/** Asks for the BookSearchWomanFragment's ranking again once the network is back. */
class BookSearchRetryCallback implements Runnable {

    private final BookSearchWomanFragment fragment;

    BookSearchRetryCallback(BookSearchWomanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.showLoading();
    }
}
