package com.norveza.activity.Fragments;

import android.os.Message;
import android.view.View;

import com.norveza.common.UiHandler;

/** Runs the BookSearchWomanFragment's steps on the main thread: set up, load failed, loaded, no data. */
class BookSearchHandler extends UiHandler {

    private final BookSearchWomanFragment fragment;

    BookSearchHandler(BookSearchWomanFragment fragment, Object owner) {
        // The fragment has no context yet when its handler is made.
        super(null);
        this.fragment = fragment;
    }

    @Override
    public void handleCompatMessage(Message msg) {
        if (fragment.activity == null) {
            return;
        }
        switch (msg.what) {
            case 0:
                fragment.setupViews();
                break;
            case 1:
                fragment.loadingLayout.setVisibility(View.GONE);
                fragment.errorView.setVisibility(View.VISIBLE);
                break;
            case 2:
                fragment.loadBooks();
                break;
            case 3:
                // Shows the empty list with its no-data view.
                fragment.showPage(fragment.page);
                break;
            default:
                break;
        }
    }
}
