/*
 * Draws pages with no transition. Each draw call paints one delegate bitmap, unscaled, at the
 * origin through the landscape transform with a null Paint, and skips a missing or recycled
 * bitmap. It keeps no animation state, so onPageFlipStart and abortAnimation do nothing and touch
 * release only asks the delegate to reset its animation.
 */
package com.norveza.y4.view.functionhelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

public class CoverPageDrawer extends BasePageDrawer {

    private ReadViewDelegate viewDelegate;

    public CoverPageDrawer(Context context) {
        super(context);
    }

    @Override
    public void setDelegate(ReadViewDelegate readViewDelegate) {
        this.viewDelegate = readViewDelegate;
    }

    @Override
    public void drawNextPage(Canvas canvas) {
        // A null delegate, as before setDelegate, draws nothing; onTouchRelease and getRectBitmap
        // have no such check.
        if (viewDelegate != null && viewDelegate.getNextBitmap() != null && !viewDelegate.getNextBitmap().isRecycled()) {
            canvas.save();
            BasePageDrawer.applyScreenOrientation(context, canvas);
            canvas.drawBitmap(viewDelegate.getNextBitmap(), 0, 0, null);
            canvas.restore();
        }
    }

    @Override
    public void drawPrePage(Canvas canvas) {
        if (viewDelegate == null) {
            return;
        }
        // With no previous bitmap, the current one is drawn instead, with the same landscape
        // transform that the other branch applies.
        if (null == viewDelegate.getPreBitmap()) {
            if (viewDelegate.getCurrentBitmap() != null && !viewDelegate.getCurrentBitmap().isRecycled()) {
                canvas.save();
                BasePageDrawer.applyScreenOrientation(context, canvas);
                canvas.drawBitmap(viewDelegate.getCurrentBitmap(), 0, 0, null);
                canvas.restore();
            }
        } else {
            // A recycled previous bitmap draws nothing here, without the fallback to the current
            // page.
            if (!viewDelegate.getPreBitmap().isRecycled()) {
                canvas.save();
                BasePageDrawer.applyScreenOrientation(context, canvas);
                canvas.drawBitmap(viewDelegate.getPreBitmap(), 0, 0, null);
                canvas.restore();
            }
        }

    }

    @Override
    public void onPageFlipStart() {
    }

    @Override
    public void drawCurrentPage(Canvas canvas) {
        if (viewDelegate != null && viewDelegate.getCurrentBitmap() != null && !viewDelegate.getCurrentBitmap().isRecycled()) {
            canvas.save();
            BasePageDrawer.applyScreenOrientation(context, canvas);
            canvas.drawBitmap(viewDelegate.getCurrentBitmap(), 0, 0, null);
            canvas.restore();
        }
    }

    @Override
    public void updateSize() {
        // mWidth and mHeight keep their old values while no delegate is set.
        if (viewDelegate != null) {
            mWidth = viewDelegate.getViewWidth();
            mHeight = viewDelegate.getViewHeight();
        }
    }

    @Override
    public void abortAnimation() {
    }

    @Override
    public void onTouchRelease(boolean flag) {
        viewDelegate.resetAnimation();
    }

    @Override
    public Bitmap getRectBitmap(RectF rectF) {
        // The rectangle is ignored; the whole current bitmap is returned.
        return viewDelegate.getCurrentBitmap();
    }

}
