/*
 * Sits between a SearchListView and a caller's scroll listener. Each scroll event is passed on
 * unchanged when a listener was given, and every scroll-state change also sets the list's blocked
 * field.
 */
package com.norveza.activity.viewport;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

/** Passes scroll events on to the caller's listener; blocks the list's "at top" while it flings. */
class ScrollListenerWrapper implements OnScrollListener {

    private final SearchListView listView;
    private final OnScrollListener listener;

    ScrollListenerWrapper(SearchListView listView, OnScrollListener listener) {
        this.listView = listView;
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // True only in the fling state; moving to idle or touch scrolling clears it again. This is
        // set even when no listener was given.
        listView.blocked = scrollState == SCROLL_STATE_FLING;
        if (listener != null) {
            listener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (listener != null) {
            listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
