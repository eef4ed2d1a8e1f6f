/*
 * Lays out one child per adapter item in this LinearLayout and rebuilds all of them whenever the
 * adapter reports a change, through the observer that setAdapter registers. Each row that has no
 * click listener of its own gets one that reports the row's position to the item click listener.
 */
package com.norveza.android.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * A LinearLayout that shows every view of an adapter, for short lists inside a scrolling page.
 */
public class AdapterLinearLayout extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(AdapterLinearLayout parent, View view, int position);
    }

    private Adapter mAdapter;

    private OnItemClickListener mOnItemClickListener;

    /**
     * A change and an invalidation both rebuild every row, so the children follow the adapter's
     * current count.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public AdapterLinearLayout(Context context) {
        super(context);
    }

    public AdapterLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter) {
        // The old adapter is detached first, so its later changes stop rebuilding this layout.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        fillViews();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private void fillViews() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // Copied for each row, so each click listener reports its own index rather than the
            // loop's final value.
            final int position = i;
            // No view is handed back for reuse: every rebuild removes all children and asks the
            // adapter for fresh views.
            View child = mAdapter.getView(i, null, this);
            // A row whose adapter set its own click listener keeps it.
            if (!child.hasOnClickListeners()) {
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at click time, so a listener set after the rows
                        // were built still hears clicks.
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(AdapterLinearLayout.this, v, position);
                        }
                    }
                });
            }
            addView(child);
        }
    }
}
