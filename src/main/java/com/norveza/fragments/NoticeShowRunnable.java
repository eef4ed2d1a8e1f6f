/*
 * Makes the shelf's notice banner visible again.
 */
package com.norveza.fragments;

import android.view.View;

/**
 * Shows the shelf's notice banner.
 */
class NoticeShowRunnable implements Runnable {
    private final BookshelfFragment fragment;

    NoticeShowRunnable(BookshelfFragment fragment) {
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
