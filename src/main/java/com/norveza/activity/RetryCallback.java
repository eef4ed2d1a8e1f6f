package com.norveza.activity;

/** Loads the search results again once the network is back. */
class RetryCallback implements Runnable {

    private final BookSearchResultActivity activity;

    RetryCallback(BookSearchResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadSearchUrl();
    }
}
