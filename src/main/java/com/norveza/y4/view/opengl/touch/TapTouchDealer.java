/*
 * Tracks one gesture from down to lift in the shared TouchDealer fields. The lift reports a page
 * action to the view's listener only when no move strayed past the touch slop, and a cancel ends
 * the gesture with no action.
 */
package com.norveza.y4.view.opengl.touch;

import android.view.MotionEvent;

import com.norveza.y4.common.utils.ClickAreaUtils;
import com.norveza.y4.listener.OnReadViewEventListener;

/**
 * Turns a tap (a lift within the touch slop of its down) into a page action.
 */
public class TapTouchDealer extends TouchDealer {

    public TapTouchDealer(GLReadView readView) {
        super(readView);
    }

    @Override
    public void handleVoiceTouch(MotionEvent me) {
        switch (me.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchActive = true;
                autoMoved = false;
                downX = me.getX();
                downY = me.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                currentX = me.getX();
                currentY = me.getY();
                int slop = readView.getTouchSlop();
                // The test is strict and per axis: with slop 8 and a down at (100, 200), a move to
                // (108, 200) still counts as a tap, but (109, 200) does not.
                if (Math.abs(currentX - downX) > slop || Math.abs(currentY - downY) > slop) {
                    autoMoved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                touchActive = false;
                OnReadViewEventListener listener = readView.getReadViewEventListener();
                if (!autoMoved && listener != null) {
                    // The lift point, not the down point, picks the click area.
                    listener.onClick(ClickAreaUtils.getClickAction((int) me.getX(), (int) me.getY(),
                            readView.getViewWidth(), readView.getViewHeight()));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                touchActive = false;
                break;
        }
    }
}
