/*
 * Makes the server event notice banner visible again.
 */
package com.norveza.fragments;

import android.view.View;

/**
 * Shows the server event notice.
 */
class EventNoticeShowRunnable implements Runnable {
    private final BookshelfFragment fragment;

    EventNoticeShowRunnable(BookshelfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Does nothing when the banner view does not exist.
        if (fragment.recommendNoticeLayout != null) {
            fragment.recommendNoticeLayout.setVisibility(View.VISIBLE);
        }
    }
}
