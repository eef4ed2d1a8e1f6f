/*
 * Draws a grey full ring and, over it, an arc from the top whose sweep is the stored percent,
 * green normally and red in the error state. setProgress and setErrorState store their value and
 * invalidate, so onDraw picks it up on the next frame.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with a download's percent (0-100); red while in the error state.
 */
public class CircleProgressBarView extends View {
    private static final int TRACK_COLOR = 0xFFDDDDDD;
    private static final int PROGRESS_COLOR = 0xFF3A9E5B;
    private static final int ERROR_COLOR = 0xFFD2463C;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private boolean errorState;

    public CircleProgressBarView(Context context) {
        this(context, null);
    }

    public CircleProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 3 dp, turned into pixels with the screen density.
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setProgress(int progress) {
        // Clamped to 0..100, so -5 draws as 0 and 140 as a full ring.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /** The same as setProgress: the percent of the file's size that is written. */
    public void setProgressBySize(int progress) {
        setProgress(progress);
    }

    public void setErrorState(boolean errorState) {
        this.errorState = errorState;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke so the ring's outer edge stays inside the view and
        // is not clipped.
        float inset = paint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(TRACK_COLOR);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(errorState ? ERROR_COLOR : PROGRESS_COLOR);
        // Starts at -90 degrees, the top, and sweeps clockwise; 25 percent sweeps 360 * 25 / 100 =
        // 90 degrees, to the right side.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
    }
}
