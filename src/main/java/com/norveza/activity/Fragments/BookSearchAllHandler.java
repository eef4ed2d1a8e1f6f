package com.norveza.activity.Fragments;

import android.os.Message;
import android.view.View;

import com.norveza.common.BaseHandler;

/** Runs the BookSearchAllFragment's steps on the main thread: set up, load failed, loaded, no data. */
class BookSearchAllHandler extends BaseHandler {

    private final BookSearchAllFragment fragment;

    BookSearchAllHandler(BookSearchAllFragment fragment, Object owner) {
        super(owner);
        this.fragment = fragment;
    }

    @Override
    protected void handleOwnerMessage(Message msg) {
        switch (msg.what) {
            case 0:
                fragment.setupViews();
                break;
            case 1:
                fragment.loadingView.setVisibility(View.GONE);
                fragment.errorView.setVisibility(View.VISIBLE);
                break;
            case 2:
                fragment.loadData();
                break;
            case 3:
                // Shows the empty list with its no-data view.
                fragment.loadPage(fragment.pageIndex);
                break;
            default:
                break;
        }
    }
}
