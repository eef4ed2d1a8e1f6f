/*
 * Turns touches into horizontal page slides. ACTION_DOWN resets the gesture and records whether
 * the reader is on its first page. ACTION_MOVE, once past the touch slop, adds up translateX,
 * fixes the slide direction on the first move and posts the inherited settleRunnable to place the
 * page model. Up or cancel either handles a tap by jumping the model to an edge and running the
 * click action, or posts the slide animation or a snap back. Both paths end in finishScroll, which
 * clears the flags for the next gesture.
 */
package com.norveza.y4.view.opengl.touch;

import android.content.Context;
import android.view.MotionEvent;

import com.norveza.base.statistics.log.LogUtils;
import com.norveza.y4.listener.OnReadViewEventListener;
import com.norveza.y4.view.opengl.model.GLModel;

/**
 * 滑动
 */
public class SmoothTouchHandler extends TranslateTouchHandler {
    private static final String TAG = "GLSmoothTouchHandler";

    public SmoothTouchHandler(Context context, GLReadView readView) {
        super(context, readView);
    }

    @Override
    protected Boolean handleTouch(MotionEvent me) {
        // The position is stored before the switch, so every branch and the posted runnables see
        // this event's coordinates.
        touchX = me.getX();
        touchY = me.getY();
        int action = me.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // A new gesture starts at zero offset; atFirstPage is read once here and decides
                // the first-page exits in later events.
                consumed = false;
                translateX = 0;
                atFirstPage = readView.isFirstPage();
            }
            break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                LogUtils.debug(TAG, "distance------------me.getActionIndex():" + me.getActionIndex());
                // Only a lifting pointer at index 1 stops here. A plain ACTION_UP and a pointer-up
                // at index 0 fall through and end the gesture.
                if (me.getActionIndex() == 1) {
                    LogUtils.debug(TAG, "me.getActionIndex() == 1   时决定distance大小的值mLastTouchX：" + lastTouchX);
                    break;
                }
                if (moved) {
                    resetMove();
                }
                lastTouchX = adjustTouchX(me.getX());
                lastTouchY = me.getY();
                LogUtils.debug(TAG, "决定distance大小的值mLastTouchX：" + lastTouchX);
                int viewWidth = readView.getViewWidth();
                int viewHeight = readView.getViewHeight();
                boolean animating = readView.isAutoScroll();
                // A tap counts only when nothing moved and no auto-scroll runs. NEXT_PAGE puts the
                // model at the view width and PREV_PAGE at 0, except on the first page, where a
                // previous-page tap starts auto reading and returns false before any click
                // handling.
                if (!moved && !animating) {
                    animateRequested = false;
                    OnReadViewEventListener.ClickAction action2 = getClickAction(viewWidth, viewHeight);
                    GLModel model = readView.getCurrentGLModel();
                    if (model != null) {
                        if (action2 == OnReadViewEventListener.ClickAction.NEXT_PAGE) {
                            model.moveTo(viewWidth);
                        } else if (action2 == OnReadViewEventListener.ClickAction.PREV_PAGE) {
                            if (atFirstPage) {
                                readView.startAutoRead();
                                scrollDirection = DIRECTION_NONE;
                                consumed = true;
                                return false;
                            } else {
                                model.moveTo(0);
                            }
                        }
                    }
                    handleClick(action2, readView.getPageInfo());
                    requestRenderIfNeeded();
                }
                boolean pageAnimating = readView.isPageAnimating();
                boolean hasPrevPage = readView.hasPrevPage();
                boolean hasNextPage = readView.hasNextPage();
                // The slide is animated only if a page is already animating or a neighbour exists
                // for the direction, using the same pairing as requestRenderIfNeeded. A
                // previous-page slide on the first page is consumed without animation.
                if (pageAnimating || (hasPrevPage && scrollDirection == DIRECTION_NEXT)
                        || (hasNextPage && scrollDirection == DIRECTION_PREV)) {
                    if (scrollDirection == DIRECTION_PREV && atFirstPage) {
                        consumed = true;
                        return false;
                    }
                    // The slide starts on readView's queue; startSlide receives moved, so a drag
                    // and a tap can start differently. A tap during auto-scroll only finishes.
                    if (moved || !animating) {
                        readView.post(new Runnable() {
                            @Override
                            public void run() {
                                readView.setAnimate(true);
                                readView.getGLInterpolationHelper().startSlide(moved);
                                LogUtils.debug(TAG, "点击翻页动画，方向 DIRECTION_LAST   mMoved" + moved);
                                finishScroll();
                            }
                        });
                    } else {
                        finishScroll();
                    }
                } else if (moved) {
                    readView.post(new Runnable() {
                        @Override
                        public void run() {
                            snapToEdge();
                            finishScroll();
                        }
                    });
                } else {
                    finishScroll();
                }
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                if (moveLocked || isMoveLocked()) {
                    readView.removeCallbacks(pendingRunnable);
                    break;
                }
                int touchSlop = readView.getTouchSlop();
                // moved becomes true once downX/downY and settleX/settleY differ by more than the
                // slop on either axis. Below that, the move is ignored.
                if ((Math.abs(downX - settleX) > touchSlop || Math.abs(downY - settleY) > touchSlop)) {
                    moved = true;
                    LogUtils.debug(TAG, "ACTION_MOVE  点击翻页动画，方向 DIRECTION_LAST   mMoved" + moved);
                }
                if (moved) {
                    // When x is unchanged, deltaX keeps its last value for the direction, and
                    // translateX advances by this event's own step only.
                    if (touchX != lastX) {
                        deltaX = touchX - lastX;
                    }
                    // translateX adds up every step of the drag. For example, lastX 300 and touchX
                    // 280 give deltaX -20 and translateX -20.
                    translateX += touchX - lastX;
                    if (firstMove) {
                        // A leftward step (negative deltaX) picks DIRECTION_NEXT; zero or
                        // rightward picks DIRECTION_PREV. This choice holds until finishScroll
                        // sets firstMove again.
                        int direction = deltaX < 0 ? DIRECTION_NEXT : DIRECTION_PREV;
                        setScrollDirection(direction);
                        // Dragging towards a previous page on the first page starts auto reading,
                        // clears the drag and returns true, so no offset is applied.
                        if (direction == DIRECTION_PREV && atFirstPage) {
                            LogUtils.debug(TAG, "-------翻到首页并继续翻上一页-------");
                            readView.getReaderModel().startAutoRead();
                            scrollDirection = DIRECTION_NONE;
                            lastX = touchX;
                            lastY = touchY;
                            moved = false;
                            consumed = true;
                            return true;
                        }
                        lastDelta = deltaX;
                        applyDelta();
                        firstMove = false;
                    }
                    // settleRunnable reads translateX and settleX when it runs, so the model is
                    // placed from the latest values.
                    readView.post(settleRunnable);
                    requestRenderIfNeeded();
                    LogUtils.debug(TAG, "requestRender--------move----------------5 translateX：" + translateX);
                }
            }
            break;
        }
        // Events that run through return null. Only the first-page exits return a Boolean.
        return null;
    }

    /**
     * Clears the per-gesture flags. The next drag will choose its direction again, and a tap is
     * not taken as a move.
     */
    private void finishScroll() {
        readView.setNeedInvalidate(true);
        consumed = true;
        firstMove = true;
        moved = false;
    }
}
