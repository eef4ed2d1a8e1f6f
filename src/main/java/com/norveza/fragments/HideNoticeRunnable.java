/*
 * Hides the shelf's notice banner by setting it to GONE, so it takes no space.
 */
package com.norveza.fragments;

import android.view.View;

/**
 * Hides the shelf's notice banner.
 */
class HideNoticeRunnable implements Runnable {
    private final BookshelfFragment fragment;

    HideNoticeRunnable(BookshelfFragment fragment) {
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
