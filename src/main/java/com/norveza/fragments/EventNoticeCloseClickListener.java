package com.norveza.fragments;

import android.view.View;

/**
 * The event notice X: closes the banner and keeps it closed.
 */
class EventNoticeCloseClickListener implements View.OnClickListener {
    private final BookshelfFragment fragment;

    EventNoticeCloseClickListener(BookshelfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.hideRecommendNotice();
    }
}
