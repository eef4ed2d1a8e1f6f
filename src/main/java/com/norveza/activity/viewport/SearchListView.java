/*
 * ListView that records whether a finger is down and where it last touched, and on a vertical move
 * past the system touch slop asks a PullCallback whether pulling that way is allowed, marking a
 * drag when it is. It never consumes touches itself: both handlers finish by deferring to
 * ListView, so normal scrolling continues. Scroll listeners are wrapped before ListView receives
 * them.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.norveza.common.utils.SignUtil;

public class SearchListView extends ListView {

    private PullCallback callback;
    private float lastTouchY;
    private boolean touching = false;
    boolean blocked = false;

    private final int touchSlop;

    private boolean pullEnabled = false;

    public void setCallback(PullCallback callback) {
        this.callback = callback;
    }

    public SearchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPullEnabled(boolean enabled) {
        this.pullEnabled = enabled;
    }

    public boolean isAtTop() {
        // True only with no finger down, blocked unset, and the first visible row at position 0, 1
        // or 2.
        return !blocked && !touching && getFirstVisiblePosition() < 3;
    }

    public boolean isPullEnabled() {
        return pullEnabled;
    }


    public interface PullCallback {
    	boolean canPullDown();
    	
    	boolean canPullUp();
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                lastTouchY = ev.getY();
                SignUtil.setFlag(getContext(), false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
            default:
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    private boolean dragging = false;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                touching = true;
                lastTouchY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive means the finger moved down: with lastTouchY 100, a move to 110 gives
                // 10, which counts as a pull down when the slop is below 10.
                float deltaY = ev.getY() - lastTouchY;
                if (!dragging) {
                    if (deltaY > touchSlop) {
                        if (null != callback
                                && callback.canPullDown()) {
                            // Rebasing lastTouchY means later deltas are measured from where the
                            // drag began.
                            lastTouchY = ev.getY();
                            dragging = true;
                        }
                    } else if (deltaY < -touchSlop) {
                        if (null != callback
                                && callback.canPullUp()) {
                            lastTouchY = ev.getY();
                            dragging = true;
                        }
                    }
                }
            // MOVE falls through to here; dragging stays set until the next ACTION_DOWN.
            default:
                break;
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Every listener, including null, is wrapped together with this view before ListView sees
        // it.
        super.setOnScrollListener(new ScrollListenerWrapper(this, l));
    }
}
