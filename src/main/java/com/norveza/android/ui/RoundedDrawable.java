/*
 * Paints a bitmap through a clamped shader, stretched to the drawable's bounds, either as a full
 * rectangle or as the largest circle centered in the bitmap.
 */
package com.norveza.android.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap over its bounds, as a circle when circular is set.
 */
public class RoundedDrawable extends Drawable {

    private final Bitmap mBitmap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private boolean mCircular;

    public RoundedDrawable(Resources res, Bitmap bitmap) {
        mBitmap = bitmap;
        // Clamp repeats the edge pixels outside the bitmap, though drawing stays within the
        // bitmap's area.
        mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    public void setCircular(boolean circular) {
        mCircular = circular;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        canvas.save();
        canvas.translate(b.left, b.top);
        // Drawing happens in bitmap coordinates scaled to the bounds. A 200×100 bitmap in 100×100
        // bounds scales by 0.5 and 1, so its 100-wide circle shows as an ellipse 50 wide and 100
        // tall.
        canvas.scale(b.width() / (float) mBitmap.getWidth(), b.height() / (float) mBitmap.getHeight());
        if (mCircular) {
            // Half the shorter side, so the circle fits inside the bitmap.
            float r = Math.min(mBitmap.getWidth(), mBitmap.getHeight()) / 2f;
            canvas.drawCircle(mBitmap.getWidth() / 2f, mBitmap.getHeight() / 2f, r, mPaint);
        } else {
            canvas.drawRect(0, 0, mBitmap.getWidth(), mBitmap.getHeight(), mPaint);
        }
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent in both modes, since circular mode leaves the corners unpainted.
        return PixelFormat.TRANSLUCENT;
    }
}
