/*
 * Base type for page drawers, which get a ReadViewDelegate through setDelegate and paint its page
 * bitmaps on a canvas. applyScreenOrientation is the shared landscape transform, applied before a
 * bitmap is drawn at the origin.
 */
package com.norveza.y4.view.functionhelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.norveza.y4.model.domain.ReadSettings;

public abstract class BasePageDrawer {

    public int mWidth;
    public int mHeight;

    protected Context context;

    public BasePageDrawer(Context context) {
        this.context = context;
    }

    public abstract void setDelegate(ReadViewDelegate delegate);

    public abstract void drawNextPage(Canvas canvas);

    public abstract void drawPrePage(Canvas canvas);

    public abstract void onPageFlipStart();

    public abstract void drawCurrentPage(Canvas canvas);

    public abstract void updateSize();

    public abstract void abortAnimation();

    public abstract void onTouchRelease(boolean flag);

    public abstract Bitmap getRectBitmap(RectF rectF);

    /**
     * 设置横竖屏
     */
    static void applyScreenOrientation(Context context, Canvas canvas) {
        if (canvas == null) {
            return;
        }
        ReadSettings mSettings = ReadSettings.getInstance(context);
        if (!mSettings.isPortrait()) {
            // In landscape, translate then rotate -90 maps a bitmap point (x, y) to (y, H - x),
            // where H is the screen height, so the bitmap's top-left lands at the bottom-left.
            canvas.translate(0, mSettings.getScreenHeight());
            canvas.rotate(-90);
        }
    }

}
