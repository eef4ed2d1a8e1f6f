/*
 * Lays out child views left to right and wraps to a new row when the next child, margins included,
 * would pass the inner width (width minus left and right padding). Each row is aligned by the
 * gravity value. Children are either added directly or rebuilt from a ListAdapter: setAdapter and
 * the adapter observer set a dirty flag and request layout, and the next onMeasure rebuilds the
 * children before measuring them. onMeasure sizes the view, counting at most maxRows rows.
 * onLayout then regroups the children into parallel row lists and positions each row. ItemAdapter
 * keeps one view holder per position, so each position's view is created once and rebound
 * afterwards.
 */
package com.norveza.search2;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {
    private static final String TAG = "FlowLayout";
    /**
     * These three lists run in parallel and are indexed by row. They are cleared and refilled on
     * every onLayout pass.
     */
    protected List<List<View>> lineViews = new ArrayList();
    protected List<Integer> lineHeights = new ArrayList();
    protected List<Integer> lineWidths = new ArrayList();
    /**
     * These are the row alignment values for setGravity. Any other int falls to the default branch
     * in onLayout, which aligns left.
     */
    private static final int LEFT = -1;
    private static final int CENTER = 0;
    private static final int RIGHT = 1;

    private int mGravity = LEFT;
    /**
     * This holds the row being filled while onLayout groups the children. The positioning loop
     * then reuses it to hold each stored row in turn.
     */
    private List<View> currentLine = new ArrayList();
    /**
     * This caps how many rows contribute to the measured width and height in onMeasure.
     */
    private int maxRows = Integer.MAX_VALUE;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
    }

    /**
     * A negative value removes the limit. Zero means no row is counted, so the measured content
     * size is 0 and only the padding remains.
     */
    public void setMaxRows(int rows) {
        if (rows < 0) {
            this.maxRows = Integer.MAX_VALUE;
        } else {
            this.maxRows = rows;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The children are rebuilt first, so measurement sees the adapter's current items and not
        // a stale set.
        refreshChildViews();

        final int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        final int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        final int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int width = 0;
        int height = 0;

        int lineWidth = 0;
        int lineHeight = 0;

        int rows = 0;
        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            // The end-of-row block at the bottom of the loop never runs for a GONE child. So when
            // the last child is GONE, the pending row is closed here instead. Example: with A
            // visible and B gone, at i = 1 the row holding A is added to width and height.
            if (child.getVisibility() == View.GONE) {
                if (i == cCount - 1) {
                    if (rows < maxRows) {
                        width = Math.max(lineWidth, width);
                        rows++;
                        height += lineHeight;
                    }
                }
                continue;
            }
            // measureChild takes the parent's padding into account but not the child's margins.
            // The margins are added to the child's size just below.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // Example: inner width 100 and children 60 and 50 wide. At the second child, 60 + 50 >
            // 100, so the first row closes with width 60 and a new row starts at 50. Once rows
            // reaches maxRows, finished rows are no longer added.
            if (lineWidth + childWidth > sizeWidth - getPaddingLeft() - getPaddingRight()) {// 需要换行
                if (rows < maxRows) {
                    width = Math.max(width, lineWidth);
                    rows++;
                    height += lineHeight;
                }
                lineWidth = childWidth;
                lineHeight = childHeight;

            } else {
                lineHeight = Math.max(lineHeight, childHeight);
                lineWidth += childWidth;
            }
            // 处理最后一个child
            if (i == cCount - 1) {
                if (rows < maxRows) {
                    width = Math.max(lineWidth, width);
                    height += lineHeight;
                    rows++;
                }
            }

        }

        // Only EXACTLY uses the given size. AT_MOST and UNSPECIFIED both report the content size
        // plus padding, and this size is not clamped to the AT_MOST limit.
        setMeasuredDimension(
                (modeWidth == MeasureSpec.EXACTLY) ? sizeWidth : width + getPaddingLeft() + getPaddingRight(),
                (modeHeight == MeasureSpec.EXACTLY) ? sizeHeight : height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The rows are regrouped from the measured child sizes against the final getWidth(), which
        // can differ from the width the measure pass assumed.
        lineViews.clear();
        lineHeights.clear();
        lineWidths.clear();
        currentLine.clear();

        int width = getWidth();

        int lineWidth = 0;
        int lineHeight = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // This uses the same wrap rule as onMeasure: a child that would push the row past the
            // inner width starts a new row.
            if (childWidth + lineWidth + lp.leftMargin + lp.rightMargin > width - getPaddingLeft() - getPaddingRight()) {
                lineHeights.add(lineHeight);
                lineViews.add(currentLine);
                lineWidths.add(lineWidth);

                lineWidth = 0;
                lineHeight = childHeight + lp.topMargin + lp.bottomMargin;
                // A fresh list is needed because the previous one is now stored in lineViews.
                currentLine = new ArrayList();
            }
            lineWidth += childWidth + lp.leftMargin + lp.rightMargin;
            lineHeight = Math.max(lineHeight, childHeight + lp.topMargin + lp.bottomMargin);

            currentLine.add(child);
        }

        // This closes the last row. With no visible children it stores one empty row of height 0.
        lineHeights.add(lineHeight);
        lineWidths.add(lineWidth);

        lineViews.add(currentLine);

        int left = getPaddingLeft();

        int top = getPaddingTop();

        int lineNum = lineViews.size();
        for (int i = 0; i < lineNum; i++) {
            currentLine = lineViews.get(i);
            lineHeight = lineHeights.get(i);
            lineWidth = lineWidths.get(i);
            switch (mGravity) {
                case LEFT:
                    left = getPaddingLeft();
                    break;
                case CENTER:
                    // Example: width 300, line 200, padding 10 on each side gives left = 50.
                    left = getPaddingLeft() + (width - getPaddingLeft() - getPaddingRight() - lineWidth) / 2;
                    break;
                case RIGHT:
                    left = width - lineWidth - getPaddingRight();
                    break;
                default:
                    left = getPaddingLeft();
                    break;
            }
            for (int j = 0; j < currentLine.size(); j++) {

                View child = currentLine.get(j);
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

                int lc = left + lp.leftMargin;
                int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();

                child.layout(lc, tc, rc, bc);
                // The x position advances by the child's width plus both margins, so the next
                // child starts after this child's right margin.
                left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
            // The next row starts below the tallest child of this row, margins included.
            top += lineHeight;
        }

    }

    /**
     * Measuring and layout cast every child's params to MarginLayoutParams. These overrides make
     * sure children added here carry that type.
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    private DataSetObserver mDataSetObserver;
    /**
     * This flag is set by setAdapter and by the observer, and it is consumed once by
     * refreshChildViews.
     */
    private boolean dataChanged;

    // Rebuilds the child views from the adapter after its data has changed.
    private void refreshChildViews() {
        // The flag is reset before rebuilding, so each change triggers exactly one rebuild.
        if (dataChanged) {
            dataChanged = false;
            removeAllViews();
            if (mAdapter != null) {
                int count = mAdapter.getCount();
                for (int i = 0; i < count; i++) {
                    // No convertView is passed. Any reuse of views is left to the adapter, and
                    // ItemAdapter returns the same view for the same position.
                    View itemView = mAdapter.getView(i, null, this);
                    LayoutParams params = itemView.getLayoutParams();
                    if (params == null) {
                        params = generateDefaultLayoutParams();
                    }
                    // The child is added without requesting another layout, because this runs
                    // inside onMeasure.
                    addViewInLayout(itemView, -1, params, true);
                }
            }
        }
    }
    private ListAdapter mAdapter;
    /**
     * The observer is removed from the old adapter before the new one is attached. A null adapter
     * leaves the flag set, so the next measure removes all children.
     */
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null && mDataSetObserver != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }

        mAdapter = adapter;

        if (mAdapter != null) {
            mDataSetObserver = new AdapterDataObserver();
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }else {
            mDataSetObserver = null;
        }

        dataChanged = true;
        requestLayout();
    }

    /**
     * A change and an invalidation are handled the same way: every child is rebuilt on the next
     * measure.
     */
    class AdapterDataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            requestLayout();
        }
    }

    /**
     * Subclasses create a holder per position and bind item data into it. setItems copies the list
     * and notifies observers, which drives FlowLayout's rebuild.
     */
    public static abstract class ItemAdapter<T, VH extends ItemAdapter.ViewHolder> extends BaseAdapter {
        public static class ViewHolder<T> {
            public final View view;
            public T data;

            public ViewHolder(View view) {
                this.view = view;
            }
        }

        /**
         * Holders are keyed by position and only ever added. A position therefore keeps its first
         * view across setItems calls, and only bindViewHolder refreshes its content.
         */
        private SparseArray<VH> viewHolders = new SparseArray<>();
        private ArrayList<T> items = new ArrayList<>();
        public void setItems(List<T> items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public T getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored. The cached holder for this position decides which view is
            // returned.
            VH viewHolder = viewHolders.get(position);
            if (viewHolder == null) {
                viewHolder = createViewHolder(position, parent);
                viewHolders.put(position, viewHolder);
            }
            View view = viewHolder.view;
            bindViewHolder(getItem(position), viewHolder);
            return view;
        }

        protected abstract VH createViewHolder(int position, ViewGroup parent);

        protected abstract void bindViewHolder(T data, VH item);


    }
}
