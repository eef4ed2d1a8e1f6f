package com.norveza.activity.Fragments;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/** Runs the OfferWallGoodGameFragment's steps on the main thread: set up, show the data, no data, no more data. */
class GoodGameHandler extends Handler {

    private final OfferWallGoodGameFragment fragment;

    GoodGameHandler(OfferWallGoodGameFragment fragment) {
        super(Looper.getMainLooper());
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                fragment.setupViews();
                break;
            case 1:
                fragment.reloadData();
                break;
            case 2:
                fragment.loadingLayout.setVisibility(View.GONE);
                fragment.errorView.setVisibility(View.VISIBLE);
                fragment.footerView.finishLoading();
                break;
            case 3:
                fragment.loadingLayout.setVisibility(View.GONE);
                fragment.footerView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
