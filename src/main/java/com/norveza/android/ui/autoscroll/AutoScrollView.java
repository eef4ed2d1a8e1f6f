/*
 * Shows one adapter item at a time and, after startAutoScroll, moves to the next every
 * INTERVAL_MILLIS, wrapping from the last item to the first. The mNext runnable reposts itself on
 * this view's queue, so the cycle runs until the view detaches. onAttachedToWindow restarts the
 * cycle when auto scrolling was turned on. A data change resets to position 0 and rebinds, passing
 * the current item view back to the adapter for reuse.
 */
package com.norveza.android.ui.autoscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows one item of its adapter at a time and, once started, moves on to the next every few
 * seconds, back to the first after the last.
 */
public class AutoScrollView extends FrameLayout {

    private static final long INTERVAL_MILLIS = 3000;

    private AutoScrollAdapter<?> mAdapter;
    private View mItemView;
    private int mPosition;
    private boolean mAutoScrolling;

    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            if (mAdapter != null && mAdapter.getCount() > 1) {
                // The modulo wraps the position: with 3 items, position 2 becomes (2 + 1) % 3 = 0.
                mPosition = (mPosition + 1) % mAdapter.getCount();
                bind();
            }
            // It reposts even with zero or one item, so items added later start cycling without
            // another start call.
            postDelayed(this, INTERVAL_MILLIS);
        }
    };

    public AutoScrollView(Context context) {
        super(context);
    }

    public AutoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(AutoScrollAdapter<?> adapter) {
        mAdapter = adapter;
        adapter.attach(this);
        onDataChanged();
    }

    public void startAutoScroll() {
        mAutoScrolling = true;
        // Removing first keeps at most one pending step, so repeated calls restart the delay
        // instead of speeding up the cycle.
        removeCallbacks(mNext);
        postDelayed(mNext, INTERVAL_MILLIS);
    }

    void onDataChanged() {
        mPosition = 0;
        bind();
    }

    private void bind() {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            removeAllViews();
            mItemView = null;
            return;
        }
        View view = mAdapter.getView(mItemView, mPosition, this);
        // The adapter may return the view it was given; then no re-adding is needed and the frame
        // keeps its single child.
        if (view != mItemView) {
            removeAllViews();
            addView(view);
            mItemView = view;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoScrolling) {
            removeCallbacks(mNext);
            postDelayed(mNext, INTERVAL_MILLIS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mNext);
        super.onDetachedFromWindow();
    }
}
