package com.norveza.activity.Fragments;

import com.norveza.activity.viewport.LoadMoreFooter;

/** Loads the OfferWallHotAppFragment's next page when its footer comes into view. */
class HotAppLoadMoreListener implements LoadMoreFooter.OnLoadMoreListener {

    private final OfferWallHotAppFragment fragment;

    HotAppLoadMoreListener(OfferWallHotAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore() {
        fragment.footerView.startLoading();
        fragment.dataLoader.load(new Object[] {});
    }
}
