/*
 * Draws a header view supplied by the owner on top of the list, for the group at the first visible
 * position, as long as that group is expanded. refreshHeader runs after every layout and scroll:
 * it asks HeaderUpdateListener to bind the header, measures it at full width, lays it out at the
 * top and records the group in headerGroup. While headerGroup is set, dispatchDraw paints the
 * header and touches within its height are captured, with an up event reporting the group to
 * HeaderClickListener.
 */
package com.norveza.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that keeps the header of the group at the top pinned over the list; the
 * owner makes and binds that header, and a tap on it is handed to the header click listener.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView {

    public interface HeaderUpdateListener {
        View getHeaderView();

        void updateHeaderView(View headerView, int groupPosition);
    }

    public interface HeaderClickListener {
        void onHeaderClick(int position);
    }

    private HeaderUpdateListener headerUpdateListener;
    private HeaderClickListener headerClickListener;
    private View headerView;
    /**
     * Group bound to the pinned header, or -1 when none is shown; both the drawing and touch paths
     * check it.
     */
    private int headerGroup = -1;

    public PinnedHeaderExpandableListView(Context context) {
        super(context);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnHeaderUpdateListener(HeaderUpdateListener listener) {
        headerUpdateListener = listener;
        // The header view is fetched only once, when the listener is set.
        headerView = listener == null ? null : listener.getHeaderView();
        refreshHeader();
    }

    public void setHeaderViewOnClickListener(HeaderClickListener listener) {
        headerClickListener = listener;
    }

    /** Binds the pinned header to the group at the top again. */
    public void refreshHeader() {
        // Reset first, so that any early return leaves no header drawn and none catching touches.
        headerGroup = -1;
        if (headerView == null || getExpandableListAdapter() == null || getChildCount() == 0) {
            return;
        }
        // Maps the first visible flat position to its group; a position that belongs to no group
        // yields a negative value, and nothing is pinned.
        int group = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
        if (group < 0 || !isGroupExpanded(group)) {
            return;
        }
        headerUpdateListener.updateHeaderView(headerView, group);
        // The width is exactly the list's and the height is whatever the header asks for; laying
        // it out at 0,0 places it at the top.
        headerView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
        headerGroup = group;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        refreshHeader();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        refreshHeader();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerGroup >= 0 && headerView != null && headerView.getVisibility() == VISIBLE) {
            // Drawn after the rows so that it covers them.
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Claiming touches within the header's height keeps the rows under the header from
        // receiving them.
        if (headerGroup >= 0 && headerView != null && ev.getY() <= headerView.getHeight()) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (headerGroup >= 0 && headerView != null && ev.getY() <= headerView.getHeight()) {
            // Only the up event reports a click; down and move events there are consumed silently.
            if (ev.getAction() == MotionEvent.ACTION_UP && headerClickListener != null) {
                headerClickListener.onHeaderClick(headerGroup);
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
