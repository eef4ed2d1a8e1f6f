/*
 * A ScrollView that reports every scroll position change to one listener, after ScrollView has
 * handled it; with no listener set, nobody is told.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A ScrollView that tells a listener each time it scrolls. */
public class SqScrollView extends ScrollView {

    public interface ScrollViewListener {
        void onScrollChanged(SqScrollView scrollView, int l, int t, int oldl, int oldt);
    }

    private ScrollViewListener mListener;

    public SqScrollView(Context context) {
        super(context);
    }

    public SqScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The listener gets the new and previous offsets. For example, a scroll of 40 px down from
        // the top gives t = 40 and oldt = 0.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null) {
            mListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
