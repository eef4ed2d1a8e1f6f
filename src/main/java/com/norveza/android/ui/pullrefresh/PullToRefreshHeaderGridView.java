/*
 * Specializes PullToRefreshBase for a HeaderGridView. It supplies a NorvezaHeaderLoadingLayout as
 * the header view, and as the refreshable view a grid built from the same attributes and passed
 * through loadMoreAtEnd. Whether the view is ready to be pulled down or pulled up comes from
 * isAtTop and isAtEnd applied to that grid.
 */
package com.norveza.android.ui.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norveza.android.ui.HeaderGridView;
import com.norveza.ui.pullrefresh.NorvezaHeaderLoadingLayout;

/**
 * A {@link HeaderGridView} that refreshes when pulled down, with a {@link NorvezaHeaderLoadingLayout}
 * as its header.
 */
public class PullToRefreshHeaderGridView extends PullToRefreshBase<HeaderGridView> {

    public PullToRefreshHeaderGridView(Context context) {
        super(context);
    }

    public PullToRefreshHeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected TextView createHeaderView(Context context) {
        return new NorvezaHeaderLoadingLayout(context);
    }

    public NorvezaHeaderLoadingLayout getHeaderLoadingLayout() {
        // The cast succeeds only if getHeaderView returns the view made by createHeaderView; any
        // other TextView throws ClassCastException.
        return (NorvezaHeaderLoadingLayout) getHeaderView();
    }

    @Override
    protected HeaderGridView createRefreshableView(Context context, AttributeSet attrs) {
        // The attributes given to this view are also handed to the inner grid, so layout
        // attributes configure the grid as well.
        return loadMoreAtEnd(new HeaderGridView(context, attrs));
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
