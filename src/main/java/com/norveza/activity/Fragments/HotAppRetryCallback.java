package com.norveza.activity.Fragments;

/** Loads the OfferWallHotAppFragment's page again after a failure, once the network is back. */
class HotAppRetryCallback implements Runnable {

    private final OfferWallHotAppFragment fragment;

    HotAppRetryCallback(OfferWallHotAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.showLoading();
    }
}
