package com.norveza.activity.Fragments;

/** Loads the OfferWallGoodGameFragment's page again after a failure, once the network is back. */
class GoodGameRetryCallback implements Runnable {

    private final OfferWallGoodGameFragment fragment;

    GoodGameRetryCallback(OfferWallGoodGameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.showLoading();
    }
}
