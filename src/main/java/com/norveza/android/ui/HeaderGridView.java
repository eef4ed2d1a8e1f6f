/*
 * Wraps the grid's adapter so that each added header takes a full row of cells ahead of the
 * wrapped adapter's items. Headers sit in full-width holders. HeaderAdapter maps each grid
 * position to a header, an empty filler cell or an item by subtracting headers × columns. Headers
 * may be added before or after setAdapter; once a wrapper exists, adding one refreshes it.
 */
package com.norveza.android.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header rows above its items. Each header spans the grid's width and takes one
 * row, that is getNumColumns() adapter positions: its first cell holds the header and the others
 * stay empty. Item positions given to listeners therefore start after headers x columns.
 */
public class HeaderGridView extends GridView {

    /**
     * Holders in the order they were added; index n is shown in grid row n.
     */
    private final List<FrameLayout> mHeaders = new ArrayList<FrameLayout>();
    private HeaderAdapter mHeaderAdapter;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        // The holder is stored rather than the view, so the header can be measured wider than one
        // column.
        FrameLayout holder = new FullWidthLayout(getContext());
        holder.addView(view);
        mHeaders.add(holder);
        // Before an adapter is set there is nothing to refresh; the header is counted when the
        // wrapper is built.
        if (mHeaderAdapter != null) {
            mHeaderAdapter.notifyDataSetChanged();
        }
    }

    public int getHeaderViewCount() {
        return mHeaders.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mHeaderAdapter != null) {
            // Detaches the old wrapper from its adapter, so that adapter's changes stop refreshing
            // this grid.
            mHeaderAdapter.release();
        }
        mHeaderAdapter = adapter == null ? null : new HeaderAdapter(adapter);
        super.setAdapter(mHeaderAdapter);
    }

    private int columns() {
        // Kept at 1 or more so the division and modulo on positions stay defined when the grid
        // reports no positive column count.
        return Math.max(1, getNumColumns());
    }

    /** Measures to the grid's inner width, whatever column width the grid asks for. */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // If the grid has not been measured yet, this width is zero or less and the given spec
            // is kept.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter mAdapter;
        private final DataSetObserver mObserver;

        HeaderAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            // Passes the wrapped adapter's changes and invalidations on to the grid, which sees
            // only this wrapper.
            adapter.registerDataSetObserver(mObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        void release() {
            mAdapter.unregisterDataSetObserver(mObserver);
        }

        private int headerCells() {
            // For example, 2 headers in 3 columns take 6 cells, so grid position 6 is wrapped item
            // 0.
            return mHeaders.size() * columns();
        }

        @Override
        public int getCount() {
            return headerCells() + mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            int cells = headerCells();
            if (position < cells) {
                // Only a row's first cell carries the header view: with 3 columns, position 3
                // gives header 1, and positions 4 and 5 give null.
                return position % columns() == 0 ? mHeaders.get(position / columns()).getChildAt(0) : null;
            }
            return mAdapter.getItem(position - cells);
        }

        @Override
        public long getItemId(int position) {
            int cells = headerCells();
            // Header and filler cells all report id -1.
            return position < cells ? -1 : mAdapter.getItemId(position - cells);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int cells = headerCells();
            // Header rows cannot be selected or clicked as items.
            return position >= cells && mAdapter.isEnabled(position - cells);
        }

        @Override
        public int getViewTypeCount() {
            // Header cells need no type of their own, since they report ITEM_VIEW_TYPE_IGNORE.
            return mAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int cells = headerCells();
            // Header cells are never recycled into item cells.
            return position < cells ? ITEM_VIEW_TYPE_IGNORE : mAdapter.getItemViewType(position - cells);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int cells = headerCells();
            if (position >= cells) {
                return mAdapter.getView(position - cells, convertView, parent);
            }
            if (position % columns() == 0) {
                // The stored holder is returned each time rather than a new view, so the header
                // keeps its state across layouts.
                return mHeaders.get(position / columns());
            }
            // As high as its row's header: the grid starts the next row below a row's last cell.
            final View header = mHeaders.get(position / columns());
            View empty = new View(parent.getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), header.getMeasuredHeight());
                }
            };
            // Invisible keeps the filler's space while drawing nothing.
            empty.setVisibility(INVISIBLE);
            return empty;
        }
    }
}
