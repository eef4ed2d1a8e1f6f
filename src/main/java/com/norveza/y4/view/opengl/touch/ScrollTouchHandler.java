package com.norveza.y4.view.opengl.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.norveza.y4.listener.OnReadViewEventListener;
import com.norveza.y4.model.service.ReaderEngine;

/**
 * Scroll mode of the GL view, as the Canvas ReadView scrolls: a drag moves the pages by its
 * vertical steps and a lift flings them; each new page index in the same direction moves the
 * reader's current page and asks the listener for the page after it. The ends of the book stop
 * the scroll.
 */
public class ScrollTouchHandler extends TouchHandler {
    /** Distance scrolled since the last reset; positive toward the book's start. */
    private float length;
    private float lastLength;
    private float lastIndex = Float.MAX_VALUE;
    private int lastScrollDirection = DIRECTION_NONE;
    /** The part of a step that went past an end of the book. */
    private float overY;
    private boolean moveToFirstPage;
    private boolean moveToLastPage;

    public ScrollTouchHandler(Context context, GLReadView readView) {
        super(context, readView);
    }

    @Override
    protected Boolean handleTouch(MotionEvent me) {
        super.handleTouch(me);
        readView.getGLInterpolationHelper().trackMovement(me);
        int action = me.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            readView.getGLInterpolationHelper().abortAnimation();
            moveToFirstPage = false;
            moveToLastPage = false;
        } else if (action == MotionEvent.ACTION_MOVE && moved) {
            scrollBy(computeDelta(deltaY));
        } else if (action == MotionEvent.ACTION_UP && moved) {
            readView.getGLInterpolationHelper().releaseFling();
        }
        return null;
    }

    private void scrollBy(float dy) {
        ReaderEngine model = readView.getReaderModel();
        scrollDirection = dy < 0 ? DIRECTION_NEXT : (dy > 0 ? DIRECTION_PREV : DIRECTION_NONE);
        if (model == null || dy == 0) {
            return;
        }
        if (scrollDirection != DIRECTION_NEXT && model.isReachedStart(length + dy)) {
            overY = length + dy;
            clearPageState();
            setMoveToFirstPage(true);
            notifyFirstPage();
        } else if (scrollDirection != DIRECTION_PREV && model.isReachedEnd(length + dy)) {
            overY = length + dy;
            clearPageState();
            setMoveToLastPage(true);
        } else {
            updatePageOffset(length, dy);
            length += dy;
        }
        readView.requestRender();
    }

    /** A step toward an end that has been reached moves nothing. */
    public float computeDelta(float delta) {
        if (moveToFirstPage && delta > 0 || moveToLastPage && delta < 0) {
            return 0;
        }
        return delta;
    }

    /**
     * With the distance before the step: a new page index in the same direction as the last
     * moves the reader's page and loads the one after it; a new index the other way only records
     * the turn.
     */
    public void updatePageOffset(float length, float dy) {
        int pageHeight = Math.max(readView.getViewHeight(), 1);
        float index = (length + dy >= 0 ? 0.5f : -0.5f) + (int) ((length + dy) / pageHeight);
        if (Math.abs(index - lastIndex) < 0.000001) {
            return;
        }
        boolean turned = false;
        if (lastIndex != Float.MAX_VALUE && lastScrollDirection == scrollDirection) {
            readView.getReaderModel().setCurPage(scrollDirection);
        } else {
            turned = lastIndex != Float.MAX_VALUE;
            lastScrollDirection = scrollDirection;
        }
        OnReadViewEventListener listener = readView.getReadViewEventListener();
        boolean reload = Math.abs(dy) > pageHeight || turned;
        if (listener != null && scrollDirection == DIRECTION_NEXT) {
            listener.onLoadNextPage_scroll(scrollDirection, reload);
        } else if (listener != null && scrollDirection == DIRECTION_PREV) {
            listener.onLoadPrePage_scroll(scrollDirection, reload);
        }
        lastLength = length;
        lastIndex = index;
    }

    /** Each frame places the previous, current and next pages by the distance scrolled. */
    public void updateScrollPosition() {
        float height = readView.getViewHeight();
        if (height <= 0) {
            return;
        }
        float top = length % height;
        readView.updateScrollBuffer(top - height, top, top + height, readView.getViewWidth(), height, 0);
    }

    /** The scroll distance starts again from the page now shown. */
    public void clearPageState() {
        length = 0;
        lastIndex = Float.MAX_VALUE;
    }

    public void resetScrollState() {
        clearPageState();
        lastLength = 0;
        overY = 0;
        lastScrollDirection = DIRECTION_NONE;
        moveToFirstPage = false;
        moveToLastPage = false;
    }

    /** At the book's start a further pull starts the reader's auto read, as the smooth mode does. */
    public void notifyFirstPage() {
        readView.startAutoRead();
    }

    public Bitmap[] getScrollBitmaps() {
        ReaderEngine model = readView.getReaderModel();
        if (model == null) {
            return null;
        }
        return new Bitmap[]{model.getPrevPageBitmap(), model.getCurrentPageBitmap(), model.getNextPageBitmap()};
    }

    public boolean isPageCacheReady() {
        Bitmap[] pages = getScrollBitmaps();
        return pages != null && pages[1] != null;
    }

    @Override
    public boolean isLastPageReached() {
        return moveToLastPage;
    }

    public void setMoveToFirstPage(boolean value) {
        moveToFirstPage = value;
    }

    public void setMoveToLastPage(boolean value) {
        moveToLastPage = value;
    }

    public float getLength() {
        return length;
    }

    public void setLength(float length) {
        this.length = length;
    }

    public float getLastLength() {
        return lastLength;
    }

    public int getLastScrollDirection() {
        return lastScrollDirection;
    }

    public float getOverY() {
        return overY;
    }
}
