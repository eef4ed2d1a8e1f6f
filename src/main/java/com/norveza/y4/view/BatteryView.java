/*
 * Draws a small battery icon in the skin colour: a rounded outline, an inner bar whose width
 * follows the charge percentage, and a head on the right. Every size comes from dimension
 * resources read once when the view is built. setBatteryPercent only stores the value, so the
 * caller has to invalidate the view before the new level is drawn.
 */
package com.norveza.y4.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norveza.skin.resource.SkinDrawables;
import com.norveza.y4.R;

/**
 * <p>
 * 电池
 */
public class BatteryView extends View {
    private Paint mPaint;

    /**
     * Expected in the range 0 to 100, because drawBattery divides it by 100.
     */
    private float batteryPercent = 0;
    private int borderWidth;
    private int borderHeight;
    private int headWidth;
    private int headHeight;
    private int strokeWidth;
    private float rectX, rectY;

    private int screenXOffset;

    public BatteryView(Context context) {
        super(context);
        mPaint = new Paint();
        init();
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        init();
    }

    private void init() {
        Resources res = getResources();
        strokeWidth = res.getDimensionPixelSize(R.dimen.page_battery_border_stroke_width);
        headWidth = res.getDimensionPixelSize(R.dimen.page_battery_head_height);
        headHeight = res.getDimensionPixelSize(R.dimen.page_battery_head_width);
        borderHeight = res.getDimensionPixelSize(R.dimen.page_battery_border_height);
        borderWidth = res.getDimensionPixelSize(R.dimen.page_battery_border_width);
        rectX = res.getDimensionPixelSize(R.dimen.battery_rectf_x);
        rectY = res.getDimensionPixelSize(R.dimen.battery_rectf_y);
        screenXOffset = res.getDimensionPixelSize(R.dimen.screen_x);
    }

    public void setBatteryPercent(float batteryPercent) {
        this.batteryPercent = batteryPercent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBattery(canvas);
    }

    private void drawBattery(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setAntiAlias(true);
        // The colour is read from the skin on every draw, so a skin change shows on the next
        // redraw.
        mPaint.setColor(SkinDrawables.getColor(R.color.c5_1));

        RectF oval = new RectF();
        oval.left = 0;
        oval.top = 0;
        oval.right = borderWidth;
        // The outline's height includes the stroke at top and bottom, while its width is
        // borderWidth alone.
        oval.bottom = borderHeight + 2 * strokeWidth;
        canvas.drawRoundRect(oval, rectX, rectY, mPaint);

        // The inner width is the outline width less both strokes, scaled by the percentage;
        // borderWidth 40, stroke 2 and 50 percent give (40 - 4) * 0.5 = 18.
        float w = (borderWidth - 2 * strokeWidth) * (batteryPercent / 100);
        mPaint.setStyle(Paint.Style.FILL);

        oval.left = strokeWidth;
        oval.top = strokeWidth;
        oval.right = strokeWidth + w;
        oval.bottom = strokeWidth + borderHeight;
        canvas.drawRoundRect(oval, rectX, rectY, mPaint);

        oval.left = screenXOffset + borderWidth;
        // Centres the head vertically on the outline; with stroke 2, borderHeight 16 and headWidth
        // 8 it spans from 6 to 14.
        oval.top = (2 * strokeWidth + borderHeight - headWidth) / 2f;
        oval.right = borderWidth + headHeight;
        oval.bottom = (2 * strokeWidth + borderHeight + headWidth) / 2f;
        canvas.drawRoundRect(oval, rectX, rectY, mPaint);
    }
}
