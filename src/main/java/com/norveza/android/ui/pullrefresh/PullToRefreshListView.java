/*
 * Specializes PullToRefreshBase for a plain ListView, built with this view's attributes and passed
 * through loadMoreAtEnd. Readiness to pull down or pull up is isAtTop or isAtEnd of that list.
 * Unlike the grid variant, it does not override createHeaderView.
 */
package com.norveza.android.ui.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that refreshes when pulled down and loads more when scrolled to its end.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return loadMoreAtEnd(new ListView(context, attrs));
    }

    @Override
    protected boolean isReadyForPullDown() {
        return isAtTop(getRefreshableView());
    }

    @Override
    protected boolean isReadyForPullUp() {
        return isAtEnd(getRefreshableView());
    }
}
