package com.norveza.fragments;

import android.view.View;

/**
 * The notice banner's X: closes the banner and keeps it closed.
 */
class NoticeCloseClickListener implements View.OnClickListener {
    private final BookshelfFragment fragment;

    NoticeCloseClickListener(BookshelfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.hideRecommendNotice();
    }
}
