package com.norveza.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar that keeps a fractional progress, read as a value up to max or as a share of max,
 * and whose dragging can be switched off.
 */
public class DefineSeekBar extends SeekBar {

    private float mFloatProgress;

    private boolean mDragEnabled = true;

    public DefineSeekBar(Context context) {
        super(context);
    }

    public DefineSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFloatProgress(float progress) {
        mFloatProgress = Math.max(0, Math.min(progress, getMax()));
        setProgress(Math.round(mFloatProgress));
    }

    /** The fractional progress last set, unless the bar has moved since to another step. */
    public float getFloatProgress() {
        return getProgress() == Math.round(mFloatProgress) ? mFloatProgress : getProgress();
    }

    public void setPercent(float percent) {
        setFloatProgress(percent * getMax());
    }

    public float getPercent() {
        return getMax() == 0 ? 0 : getFloatProgress() / getMax();
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mDragEnabled && super.onTouchEvent(event);
    }
}
