package com.norveza.y4.view.functionhelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.norveza.y4.view.ReadView;

/**
 * The smooth page turn of the Canvas reading view: the page on screen slides out with the finger
 * and the page turned to slides in beside it. On release the view's fling task carries the slide
 * to its end, or back to the start when the turn was taken back.
 */
public class SlidePageDrawer extends BasePageDrawer {

    private ReadViewDelegate viewDelegate;
    /** A copy of the page on screen before the turn: the engine draws the new page over its own. */
    private Bitmap shownPage;
    private boolean released;

    public SlidePageDrawer(Context context) {
        super(context);
    }

    @Override
    public void setDelegate(ReadViewDelegate delegate) {
        this.viewDelegate = delegate;
    }

    @Override
    public void drawNextPage(Canvas canvas) {
        slide(canvas, viewDelegate.getNextBitmap(), true);
    }

    @Override
    public void drawPrePage(Canvas canvas) {
        slide(canvas, viewDelegate.getPreBitmap(), false);
    }

    @Override
    public void drawCurrentPage(Canvas canvas) {
        drawPage(canvas, viewDelegate.getCurrentBitmap(), 0);
        keep(viewDelegate.getCurrentBitmap());
    }

    /** The shown page and the page turned to, moved by the finger's way since it went down. */
    private void slide(Canvas canvas, Bitmap incoming, boolean next) {
        int width = viewDelegate.getViewWidth();
        float offset = offset(next);
        drawPage(canvas, shownPage != null ? shownPage : incoming, offset);
        drawPage(canvas, incoming, next ? offset + width : offset - width);
        // Once the slide has ended on the new page, that page is the one shown.
        if (released && viewDelegate.getScroller().isFinished() && Math.abs(offset) == width) {
            keep(incoming);
        }
    }

    /** The shown page's offset: 0 to minus the width towards the next page, 0 to the width back. */
    private float offset(boolean next) {
        float offset = viewDelegate.getMoveX() - viewDelegate.getDownX();
        int width = viewDelegate.getViewWidth();
        return next ? Math.max(-width, Math.min(0, offset)) : Math.max(0, Math.min(width, offset));
    }

    private void drawPage(Canvas canvas, Bitmap page, float x) {
        if (page != null && !page.isRecycled()) {
            canvas.save();
            canvas.translate(x, 0);
            BasePageDrawer.applyScreenOrientation(context, canvas);
            canvas.drawBitmap(page, 0, 0, null);
            canvas.restore();
        }
    }

    private void keep(Bitmap page) {
        if (page == null || page.isRecycled() || page == shownPage) {
            return;
        }
        if (shownPage == null || shownPage.getWidth() != page.getWidth() || shownPage.getHeight() != page.getHeight()) {
            shownPage = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        }
        new Canvas(shownPage).drawBitmap(page, 0, 0, null);
    }

    @Override
    public void onPageFlipStart() {
        released = false;
    }

    @Override
    public void updateSize() {
        if (viewDelegate != null) {
            mWidth = viewDelegate.getViewWidth();
            mHeight = viewDelegate.getViewHeight();
        }
    }

    @Override
    public void abortAnimation() {
        viewDelegate.getScroller().abortAnimation();
    }

    /** Slides the rest of the way: to the page turned to, or back when the turn was taken back. */
    @Override
    public void onTouchRelease(boolean moved) {
        released = true;
        int direction = viewDelegate.getDirection();
        if (direction != ReadView.DIRECTION_NEXT && direction != ReadView.DIRECTION_PREV) {
            viewDelegate.resetAnimation();
            return;
        }
        boolean next = direction == ReadView.DIRECTION_NEXT;
        float offset = offset(next);
        int width = viewDelegate.getViewWidth();
        int distance = Math.round(viewDelegate.isLastPageReached() ? -offset : (next ? -width - offset : width - offset));
        if (distance == 0) {
            viewDelegate.resetAnimation();
        } else if (next) {
            viewDelegate.getFlingRunnable().scrollNext(distance);
        } else {
            viewDelegate.getFlingRunnable().scrollPrevious(distance);
        }
    }

    @Override
    public Bitmap getRectBitmap(RectF rectF) {
        return viewDelegate.getCurrentBitmap();
    }
}
