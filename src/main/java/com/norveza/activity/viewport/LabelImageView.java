package com.norveza.activity.viewport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image button that writes its content description over its image, for a button whose image
 * carries no word of its own (the classic reader's buy button).
 */
public class LabelImageView extends ImageView {

    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LabelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLabelPaint.setColor(Color.rgb(0x33, 0x33, 0x33));
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        mLabelPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence label = getContentDescription();
        if (label != null) {
            float baseline = (getHeight() - mLabelPaint.ascent() - mLabelPaint.descent()) / 2;
            canvas.drawText(label.toString(), getWidth() / 2f, baseline, mLabelPaint);
        }
    }
}
