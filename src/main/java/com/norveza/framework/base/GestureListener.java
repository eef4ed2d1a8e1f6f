package com.norveza.framework.base;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.norveza.interfaces.SortListener;

/**
 * A web page's swipe detector: while enabled and given a sort listener, it takes a horizontal
 * fling at least as fast as the system's minimum fling velocity.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {

    private final int mMinFlingVelocity;
    private boolean mEnabled;
    private SortListener mSortListener;

    public GestureListener(Context context) {
        mMinFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setSortListener(SortListener sortListener) {
        mSortListener = sortListener;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return mEnabled && mSortListener != null && Math.abs(velocityX) > Math.abs(velocityY)
                && Math.abs(velocityX) >= mMinFlingVelocity;
    }
}
