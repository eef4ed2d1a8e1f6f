/*
 * Hides the server event notice banner by setting it to GONE, so it takes no space.
 */
package com.norveza.fragments;

import android.view.View;

/**
 * Hides the server event notice.
 */
class EventNoticeHideRunnable implements Runnable {
    private final BookshelfFragment fragment;

    EventNoticeHideRunnable(BookshelfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Does nothing when the banner view does not exist.
        if (fragment.recommendNoticeLayout != null) {
            fragment.recommendNoticeLayout.setVisibility(View.GONE);
        }
    }
}
