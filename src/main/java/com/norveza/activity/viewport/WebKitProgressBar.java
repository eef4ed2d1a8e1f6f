/*
 * ProgressBar that paints an optional track drawable under the standard bar and an optional thumb
 * drawable over it, shifted horizontally to follow progress. onLayout sizes both drawables from
 * the view height, and onDraw positions them.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.norveza.controllerpad.R;

public class WebKitProgressBar extends ProgressBar {

    private Drawable thumbDrawable;
    private Drawable trackDrawable;

    private float thumbRatio = 8.538462f;
    private float thumbOffsetRatio = 0.7297297F;

    public WebKitProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.webkit_progressbar, 0, 0);
        // Index 0 is taken as the thumb and index 1 as the track, following the styleable's
        // attribute order.
        thumbDrawable = a.getDrawable(0);
        trackDrawable = a.getDrawable(1);

        a.recycle();
    }

    public WebKitProgressBar(Context context, AttributeSet attrs, int style) {
        // Reads no attributes, so both drawables stay null and only the standard bar is drawn.
        super(context, attrs, style);
    }

    @Override
    public void invalidateDrawable(Drawable dr) {
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int w = getWidth();

        if (w > 0 && trackDrawable != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());
            trackDrawable.draw(canvas);
            canvas.restore();
        }

        super.onDraw(canvas);

        if (w > 0 && thumbDrawable != null) {
            // Fraction of the width reached: width 200 at progress 50 of 100 gives 100.
            float percentW = w * (getProgress() * 1.0F / getMax());

            // Shifts left by a fixed share of the thumb width: an 85 px thumb moves left by about
            // 62, so thumbLeft is 37.
            int thumbLeft = (int) (percentW - thumbOffsetRatio
                    * thumbDrawable.getBounds().right);
            canvas.save();
            canvas.translate(thumbLeft, 0);
            thumbDrawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        // Bounds are set only when both drawables exist; the track spans the full width but
        // excludes vertical padding.
        if (thumbDrawable != null && trackDrawable != null) {
            int height = bottom - top;

            // The cast applies after the multiply: 8.538462 times a height of 10 gives a
            // thumb 85 px wide.
            int thumbW = (int) (thumbRatio * height);
            thumbDrawable.setBounds(0, 0, thumbW, height);

            int trackH = height - getPaddingTop() - getPaddingBottom();
            trackDrawable.setBounds(0, 0, right - left, trackH);
        }

        super.onLayout(changed, left, top, right, bottom);
    }
}
