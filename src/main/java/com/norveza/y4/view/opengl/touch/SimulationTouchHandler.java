package com.norveza.y4.view.opengl.touch;

import android.content.Context;
import android.view.MotionEvent;

import com.norveza.y4.listener.OnReadViewEventListener;

/**
 * Simulation (curl) page turning in the GL view: a drag lifts the page in its direction and the
 * lift turns it, as a tap on that side would; the turn holds until the view reports its end.
 */
public class SimulationTouchHandler extends TouchHandler {
    private boolean turning;

    public SimulationTouchHandler(Context context, GLReadView readView) {
        super(context, readView);
    }

    @Override
    protected Boolean handleTouch(MotionEvent me) {
        int action = me.getActionMasked();
        if (action == MotionEvent.ACTION_UP && moved && !turning && scrollDirection != DIRECTION_NONE) {
            touchX = me.getX();
            touchY = me.getY();
            boolean previous = scrollDirection == DIRECTION_PREV;
            prepareClickTurn(previous, 1);
            handleClick(previous ? OnReadViewEventListener.ClickAction.PREV_PAGE
                    : OnReadViewEventListener.ClickAction.NEXT_PAGE, readView.getPageInfo());
            moved = false;
            return null;
        }
        super.handleTouch(me);
        if (action == MotionEvent.ACTION_MOVE && moved && !turning) {
            deltaX = touchX - lastX;
            if (deltaX != 0) {
                scrollDirection = deltaX < 0 ? DIRECTION_NEXT : DIRECTION_PREV;
            }
            readView.requestRender();
        }
        return null;
    }

    /** A turn of pages pages, backward when previous; it shows until onTurnEnd. */
    public void prepareClickTurn(boolean previous, int pages) {
        if (pages <= 0) {
            return;
        }
        scrollDirection = previous ? DIRECTION_PREV : DIRECTION_NEXT;
        turning = true;
        readView.setAnimate(true);
    }

    /** Auto turning and reading aloud turn forward. */
    public void startAutoTurn() {
        prepareClickTurn(false, 1);
        readView.requestRender();
    }

    public boolean isPageTurning() {
        return turning;
    }

    public boolean isTurningNext() {
        return turning && scrollDirection == DIRECTION_NEXT;
    }

    public boolean isTurningPrevious() {
        return turning && scrollDirection == DIRECTION_PREV;
    }

    @Override
    public boolean isCurlVisible() {
        return turning;
    }

    @Override
    public boolean isIdle() {
        return super.isIdle() && !turning;
    }

    /** The curl ends at once, on the page it was turning to. */
    public void finishAnimation() {
        turning = false;
        readView.setAnimate(false);
    }

    /** A rolled back turn ends on the page it started from, with no direction. */
    public void onTurnEnd() {
        turning = false;
        if (rollBack) {
            rollBack = false;
            scrollDirection = DIRECTION_NONE;
        }
    }

    /** The page lies flat again: no turn and no direction. */
    public void resetCurl() {
        turning = false;
        scrollDirection = DIRECTION_NONE;
    }

    /** The curl's back shows the new theme's page colour from the next frame. */
    public void reloadTheme() {
        readView.requestRender();
    }
}
