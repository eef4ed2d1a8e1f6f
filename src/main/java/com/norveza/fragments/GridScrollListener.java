/*
 * Pauses the shared image loader while the shelf grid flings and resumes it once scrolling
 * settles, so covers load only when the grid is still or being dragged.
 */
package com.norveza.fragments;

import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Holds the shelf's cover loading while the grid flings.
 */
class GridScrollListener implements AbsListView.OnScrollListener {
    private final BookshelfFragment fragment;

    GridScrollListener(BookshelfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Does nothing when the image loader has not been initialised.
        if (!ImageLoader.getInstance().isInited()) {
            return;
        }
        if (scrollState == SCROLL_STATE_FLING) {
            ImageLoader.getInstance().pause();
        } else {
            ImageLoader.getInstance().resume();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
