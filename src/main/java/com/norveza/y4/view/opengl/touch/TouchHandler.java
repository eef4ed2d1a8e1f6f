package com.norveza.y4.view.opengl.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.norveza.y4.common.utils.ClickAreaUtils;
import com.norveza.y4.listener.OnReadViewEventListener;
import com.norveza.y4.model.service.ReaderEngine;

/**
 * Base of the GL view's page-turn touch handlers: keeps the gesture's points and turns a tap into
 * a page action for the view's event listener. Subclasses handle drags in handleTouch. Directions
 * are those of ReadView: 6 next, 5 previous, 4 none.
 */
public class TouchHandler implements View.OnTouchListener {
    public static final int DIRECTION_NONE = 4;
    public static final int DIRECTION_PREV = 5;
    public static final int DIRECTION_NEXT = 6;

    protected final Context context;
    protected final GLReadView readView;
    protected float touchX;
    protected float touchY;
    protected float downX;
    protected float downY;
    protected float lastX;
    protected float lastY;
    protected float lastTouchX;
    protected float lastTouchY;
    protected float settleX;
    protected float settleY;
    protected float deltaX;
    protected float deltaY;
    protected float lastDelta;
    protected int scrollDirection;
    protected boolean consumed;
    protected boolean atFirstPage;
    protected boolean moved;
    protected boolean moveLocked;
    protected boolean firstMove = true;
    protected boolean animateRequested;
    protected Runnable pendingRunnable;
    /** Off while auto scrolling; in copy mode the selection takes the touches. */
    protected boolean touchEnabled = true;
    protected boolean copyMode;
    /** A turn waits for its page to load. */
    protected boolean waitingForPage;
    /** The turn under way is cancelled and goes back to the page it started from. */
    protected boolean rollBack;

    public TouchHandler(Context context, GLReadView readView) {
        this.context = context;
        this.readView = readView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent me) {
        if (!touchEnabled || copyMode) {
            return false;
        }
        float x = me.getX();
        float y = me.getY();
        int action = me.getActionMasked();
        deltaY = y - lastY;
        if (action == MotionEvent.ACTION_DOWN) {
            downX = x;
            downY = y;
            lastX = x;
            lastY = y;
            moved = false;
            consumed = false;
        }
        settleX = x;
        settleY = y;
        Boolean result = handleTouch(me);
        lastX = x;
        lastY = y;
        return result == null || result;
    }

    /** A tap (a lift without a drag) becomes a page action; null means the event was taken. */
    protected Boolean handleTouch(MotionEvent me) {
        touchX = me.getX();
        touchY = me.getY();
        int action = me.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            int slop = readView.getTouchSlop();
            if (Math.abs(touchX - downX) > slop || Math.abs(touchY - downY) > slop) {
                moved = true;
            }
        } else if (action == MotionEvent.ACTION_UP && !moved && !consumed) {
            handleClick(getClickAction(readView.getViewWidth(), readView.getViewHeight()), readView.getPageInfo());
        }
        return null;
    }

    protected OnReadViewEventListener.ClickAction getClickAction(int viewWidth, int viewHeight) {
        return ClickAreaUtils.getClickAction((int) touchX, (int) touchY, viewWidth, viewHeight);
    }

    public void handleClick(OnReadViewEventListener.ClickAction action, boolean pageInfo) {
        OnReadViewEventListener listener = readView.getReadViewEventListener();
        if (listener != null && action != null) {
            listener.onClick(action);
        }
    }

    /** Keeps x inside the view. */
    protected float adjustTouchX(float x) {
        return Math.max(0, Math.min(x, readView.getViewWidth()));
    }

    protected void resetMove() {
        moveLocked = false;
        if (pendingRunnable != null) {
            readView.removeCallbacks(pendingRunnable);
        }
    }

    /** A gesture already taken (page turned, auto read started) moves nothing more until the next down. */
    protected boolean isMoveLocked() {
        return consumed;
    }

    /** The drag takes over from a slide that still runs. */
    protected void applyDelta() {
        readView.setAnimate(false);
    }

    public void setScrollDirection(int direction) {
        scrollDirection = direction;
    }

    public void startAnimation() {
        readView.setAnimate(true);
    }

    /** A click turn (a tap, auto turning, reading aloud) in the page's direction. */
    public void prepareClick(OnReadViewEventListener.ClickAction action) {
        if (action == OnReadViewEventListener.ClickAction.NEXT_PAGE) {
            scrollDirection = DIRECTION_NEXT;
        } else if (action == OnReadViewEventListener.ClickAction.PREV_PAGE) {
            scrollDirection = DIRECTION_PREV;
        } else {
            return;
        }
        animateRequested = true;
    }

    /** Runs the animation of a click turn that waited for its page. */
    public void resumeAnimation() {
        if (animateRequested) {
            animateRequested = false;
            startAnimation();
        }
    }

    public void abortAnimation() {
        animateRequested = false;
        readView.setAnimate(false);
    }

    public int getDirection() {
        return scrollDirection;
    }

    public boolean isNextDirection() {
        return scrollDirection == DIRECTION_NEXT;
    }

    public boolean isPrevDirection() {
        return scrollDirection == DIRECTION_PREV;
    }

    /** No drag and no turn waiting for its page. */
    public boolean isIdle() {
        return !moved && !waitingForPage;
    }

    public boolean isGliding() {
        return moved;
    }

    /** Only the curl of simulation turning shows. */
    public boolean isCurlVisible() {
        return false;
    }

    /** A page being paid for doesn't turn by itself. */
    public boolean isSpecialPage() {
        ReaderEngine model = readView.getReaderModel();
        return model != null && model.isPaying();
    }

    public boolean isLastPageReached() {
        return false;
    }

    /** The part of the shown page under the rect, or null when nothing is shown there. */
    public Bitmap captureRect(RectF area) {
        Bitmap page = readView.getCurrentShowBitmap();
        if (page == null || page.isRecycled()) {
            return null;
        }
        Rect r = new Rect();
        area.round(r);
        if (!r.intersect(0, 0, page.getWidth(), page.getHeight())) {
            return null;
        }
        return Bitmap.createBitmap(page, r.left, r.top, r.width(), r.height());
    }

    public boolean isCopyMode() {
        return copyMode;
    }

    public void setCopyMode(boolean copyMode) {
        this.copyMode = copyMode;
    }

    /** Leaving copy mode; with consumeGesture the rest of that gesture moves nothing. */
    public void exitCopyMode(boolean consumeGesture) {
        copyMode = false;
        if (consumeGesture) {
            consumed = true;
            moved = false;
        }
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setWaitingForPage(boolean waiting) {
        waitingForPage = waiting;
    }

    public void setRollBack(boolean rollBack) {
        this.rollBack = rollBack;
    }

    /** Only the fade mode acts when its fade has finished. */
    public void setFadeFinished(boolean finished) {
    }

    public float getDownX() {
        return downX;
    }

    public float getDownY() {
        return downY;
    }

    public float getLastX() {
        return lastX;
    }

    public float getLastY() {
        return lastY;
    }

    public float getMoveX() {
        return touchX;
    }

    public float getMoveY() {
        return touchY;
    }

    /** The last horizontal step of the drag. */
    public float getDx() {
        return deltaX;
    }

    /** The last vertical step of the drag. */
    public float getDy() {
        return deltaY;
    }
}
