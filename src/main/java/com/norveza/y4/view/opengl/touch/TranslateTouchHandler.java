/*
 * Keeps the horizontal offset of a dragged page and places the current GLModel from it.
 * settleRunnable, queued through readView.post, moves the model to settleX for a previous-page
 * slide, or to the view width plus translateX for a next-page slide. snapToEdge, clampTranslate
 * and startAnimation put the model at 0 or at the view width. Subclasses update translateX,
 * settleX and scrollDirection, then post settleRunnable.
 */
package com.norveza.y4.view.opengl.touch;

import android.content.Context;

import com.norveza.y4.view.opengl.model.GLModel;

public class TranslateTouchHandler extends TouchHandler {
    private static final String TAG = "GLTranslateTouchHandler";
    protected float translateX;

    public TranslateTouchHandler(Context context, GLReadView readView) {
        super(context, readView);
    }

    /**
     * Renders only when the slide direction has its paired neighbour page, or a page animation is
     * running.
     */
    protected void requestRenderIfNeeded() {
        if ((scrollDirection == DIRECTION_NEXT && readView.hasPrevPage())
                || (scrollDirection == DIRECTION_PREV && readView.hasNextPage())
                || readView.isPageAnimating()) {
            readView.requestRender();
        }
    }

    /**
     * DIRECTION_PREV rests the model at 0; any other direction, DIRECTION_NONE included, rests it
     * at the view width.
     */
    public void snapToEdge() {

        GLModel model = readView.getCurrentGLModel();
        if (model != null) {
            if (scrollDirection == DIRECTION_PREV) {
                model.moveTo(0);
            } else {
                model.moveTo(readView.getViewWidth());
            }
        }
    }

    public void setMoveOffset(float translateX) {
        this.translateX = translateX;
    }

    /** A frame of the slide animation moves the page by delta. */
    public void moveBy(int delta) {
        this.translateX += delta;
        // The model follows the new offset once settleRunnable runs.
        readView.post(settleRunnable);
    }

    /** The finger position that the slide animation has reached. */
    public void setMoveTouchX(float x) {
        settleX = x;
    }

    /** After a new page size the page lies flat at its edge. */
    public void resetPosition() {
        // Zero offset first, so a later settle starts from the edge set by snapToEdge.
        translateX = 0;
        snapToEdge();
    }

    public void settleTo(float x) {
        settleX = x;
        readView.post(settleRunnable);
    }

    protected Runnable settleRunnable = new Runnable() {
        @Override
        public void run() {
            GLModel model = readView.getCurrentGLModel();
            if (model != null) {
                boolean pageAnimating = readView.isPageAnimating();
                boolean hasPrevPage = readView.hasPrevPage();
                boolean hasNextPage = readView.hasNextPage();
                boolean animationEnd = readView.isAnimationEnd();
                // The model is moved only in a direction with its paired page, or while an
                // animation runs or has not ended. Otherwise the model stays where it is.
                if (scrollDirection == DIRECTION_PREV &&
                        (hasNextPage || pageAnimating || !animationEnd)) {
                    model.moveTo(settleX);
                } else if (scrollDirection == DIRECTION_NEXT &&
                        (hasPrevPage || pageAnimating || !animationEnd)) {
                    int viewWidth = readView.getViewWidth();
                    // A positive offset during a next-page slide holds the page at the view width.
                    // For example, with width 1080 and translateX -300 the model goes to 780.
                    if (translateX > 0) {
                        model.moveTo(viewWidth);
                    } else {
                        model.moveTo(viewWidth + translateX);
                    }
                }
            }
        }
    };

    public void clampTranslate(int left) {
        // Only acts while the interpolation helper is scrolling.
        if (!readView.getGLInterpolationHelper().isScrolling()) {
            return;
        }
        GLModel model = readView.getCurrentGLModel();
        if (model != null) {
            // A leftward slide whose page lies right of 0 is put at 0. A rightward or still slide
            // left of the view width is put at the width. Because of the deltaX test, only one of
            // the two can apply.
            if (deltaX < 0 && left > 0) {
                model.moveTo(0);
            }
            int viewWidth = readView.getViewWidth();
            if (deltaX >= 0 && left < viewWidth) {
                model.moveTo(viewWidth);
            }
        }
    }

    @Override
    public void startAnimation() {
        // The page rests at its edge before the slide starts; startSlide gets false, as it does
        // for an undragged tap.
        snapToEdge();
        readView.setAnimate(true);
        readView.getGLInterpolationHelper().startSlide(false);
    }
}
