package com.norveza.activity.Fragments;

import com.norveza.activity.viewport.LoadMoreFooter;

/** Loads the OfferWallGoodGameFragment's next page when its footer comes into view. */
class GoodGameLoadMoreListener implements LoadMoreFooter.OnLoadMoreListener {

    private final OfferWallGoodGameFragment fragment;

    GoodGameLoadMoreListener(OfferWallGoodGameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore() {
        fragment.footerView.startLoading();
        fragment.dataLoader.load(new Object[] {});
    }
}
