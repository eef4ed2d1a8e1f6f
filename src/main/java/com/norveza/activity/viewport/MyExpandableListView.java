/*
 * Keeps a copy of the current group's header pinned at the top of an ExpandableListView by
 * listening to its own scrolling. On each scroll it maps the row at the top-left corner to a group
 * and child, and a group header on top counts as group -1. When the group number rises, the old
 * copy is removed from the parent FrameLayout and a new one from the adapter's getGroupView is
 * appended last, drawing over the list. When it falls, the copy is emptied and hidden. The parent
 * must be a FrameLayout and the adapter's group views RelativeLayouts.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.norveza.common.utils.SignUtil;

/**
 * <br>
 * 类描述: 可粘着顶部的ExpandableListView<br>
 */
public class MyExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    public MyExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The list listens to its own scrolling; scroll events drive the sticky header.
        super.setOnScrollListener(this);
    }

    public MyExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public MyExpandableListView(Context context) {
        super(context);
        super.setOnScrollListener(this);
    }

    private ExpandableListAdapter cachedAdapter;

    private RelativeLayout stickyHeaderView;

    /** 当前的组id */
    public int currentGroup = -1;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (cachedAdapter == null) {
            cachedAdapter = this.getExpandableListAdapter();
        }

        // Flat position of the row under the top-left corner, or INVALID_POSITION when none is
        // there, for example in an empty list.
        int position = view.pointToPosition(0, 0);
        if (position != INVALID_POSITION) {
            long pos = ((MyExpandableListView) view).getExpandableListPosition(position);
            int groupPos = getPackedPositionGroup(pos);
            int childPos = getPackedPositionChild(pos);
            if (childPos < 0) { // top item is a group header
                groupPos = -1;
            }

            // Example: currentGroup 1 with child 2 of group 3 on top builds a header for group 3;
            // scrolling back until group 3's real header row is on top gives -1, which hides the
            // copy.
            if (groupPos < currentGroup) { // 往下
                currentGroup = groupPos;

                if (stickyHeaderView != null) {
                    stickyHeaderView.removeAllViews();
                    stickyHeaderView.setVisibility(View.GONE);
                }
            } else if (groupPos > currentGroup) { // 往上
                // Cast fails unless the list sits directly inside a FrameLayout.
                FrameLayout parent = (FrameLayout) this.getParent();
                
                currentGroup = groupPos;
                if (stickyHeaderView != null) {
                    parent.removeView(stickyHeaderView);
                }
                // The header is built with no convertView and no parent as an expanded group, and
                // the cast requires the adapter to return a RelativeLayout.
                stickyHeaderView = (RelativeLayout) (this.getExpandableListAdapter().getGroupView(
                        groupPos, true, null, null));
                // Copies the list background so rows scrolling underneath do not show through the
                // header.
                stickyHeaderView.setBackgroundDrawable(view.getBackground());
                
                stickyHeaderView.setOnClickListener(new StickyHeaderClickListener(this));
                
                // Height is fixed at 55 dip, converted to pixels, whatever the header's own layout
                // says.
                LayoutParams layoutParams = new AbsListView.LayoutParams(
                        LayoutParams.MATCH_PARENT, SignUtil.dipToPx(getContext(), 55.0F));
                int childCount = parent.getChildCount();
                // Index childCount appends the header after every sibling, so the FrameLayout
                // draws it on top.
                parent.addView(stickyHeaderView, childCount,layoutParams);
            }
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
    }
}
