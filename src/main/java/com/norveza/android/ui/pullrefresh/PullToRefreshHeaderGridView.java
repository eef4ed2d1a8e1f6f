package com.norveza.android.ui.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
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
        return (NorvezaHeaderLoadingLayout) getHeaderView();
    }

    @Override
    protected HeaderGridView createRefreshableView(Context context, AttributeSet attrs) {
        HeaderGridView grid = new HeaderGridView(context, attrs);
        grid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && isReadyForPullUp()) {
                    onScrolledToEnd();
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
        return grid;
    }

    @Override
    protected boolean isReadyForPullDown() {
        HeaderGridView grid = getRefreshableView();
        if (grid.getCount() == 0) {
            return true;
        }
        View first = grid.getChildAt(0);
        return grid.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= grid.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullUp() {
        HeaderGridView grid = getRefreshableView();
        int count = grid.getCount();
        if (count == 0) {
            return false;
        }
        View last = grid.getChildAt(grid.getChildCount() - 1);
        return grid.getLastVisiblePosition() == count - 1 && last != null
                && last.getBottom() <= grid.getHeight() - grid.getPaddingBottom();
    }
}
