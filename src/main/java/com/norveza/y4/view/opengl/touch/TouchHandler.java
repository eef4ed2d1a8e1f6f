package com.norveza.y4.view.opengl.touch;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.norveza.y4.common.utils.ClickAreaUtils;
import com.norveza.y4.listener.OnReadViewEventListener;

/**
 * Base of the GL view's page-turn touch handlers: keeps the gesture's points and turns a tap into
 * a page action for the view's event listener. Subclasses handle drags in handleTouch.
 */
public class TouchHandler implements View.OnTouchListener {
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
    protected float lastDelta;
    protected int scrollDirection;
    protected boolean consumed;
    protected boolean atFirstPage;
    protected boolean moved;
    protected boolean moveLocked;
    protected boolean firstMove = true;
    protected boolean animateRequested;
    protected Runnable pendingRunnable;

    public TouchHandler(Context context, GLReadView readView) {
        this.context = context;
        this.readView = readView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent me) {
        float x = me.getX();
        float y = me.getY();
        int action = me.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = x;
            downY = y;
            lastX = x;
            lastY = y;
            moved = false;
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
        } else if (action == MotionEvent.ACTION_UP && !moved) {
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
}
