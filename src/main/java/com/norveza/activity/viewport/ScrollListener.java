package com.norveza.activity.viewport;

import android.widget.AbsListView;

/** Catalog list scrolling: a fling ends any pending filter typing by closing the soft input. */
class ScrollListener implements AbsListView.OnScrollListener {
    private final CataLogLayout layout;

    ScrollListener(CataLogLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_FLING) {
            layout.clearFocus();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
