/*
 * Wraps ListViews inside a ScrollView so an inner list keeps the touch while it can still scroll
 * in the drag direction. After each layout it collects the ListViews under its single child, and
 * on each draw it records its own position in the window. dispatchTouchEvent notes the vertical
 * drag direction, and onInterceptTouchEvent converts the touch into window coordinates. A touch
 * that lands on a list is not intercepted unless that list already shows its end in the drag
 * direction.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import com.norveza.exception.LayoutException;

import java.util.ArrayList;
import java.util.List;

public class ListScrollView extends ScrollView {

    private List<ListView> listViews;

    private int[] windowLocation = new int[2];

    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_DOWN = 1;
    private int downY = 0;
    private int moveY = 0;

    private int scrollDirection;


    public ListScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listViews = new ArrayList<>();
    }

    /**
     * Descends through ViewGroups but not into a ListView, so lists nested inside a list are not
     * collected; plain views and null are ignored.
     */
    private void collectListViews(View child) {

        if ((child instanceof ViewGroup)) {
            int count = ((ViewGroup) child).getChildCount();
            for (int i = 0; i < count; i++) {
                if (!(child instanceof ListView)) {

                    collectListViews(((ViewGroup) child).getChildAt(i));
                }

            }
            if (child instanceof ListView) {
                listViews.add((ListView) child);
            }
            return;
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downY = (int) ev.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                moveY = (int) ev.getY();
                // Direction is measured from the down position rather than the previous move, and
                // no movement counts as downward.
                if ((moveY - downY) >= 0) {
                    scrollDirection = TOUCH_DOWN;
                } else {
                    scrollDirection = TOUCH_NONE;
                }
            }
            default:
                break;
        }

        return super.dispatchTouchEvent(ev);

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Refreshed on every draw so the intercept check can turn event coordinates, which are
        // relative to this view, into window coordinates.
        getLocationInWindow(windowLocation);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean ret = false;
        int scrollX = (int) ev.getX() + windowLocation[0];
        int scrollY = (int) ev.getY() + windowLocation[1];
        for (int i = 0; i < listViews.size(); i++) {
            ListView list = listViews.get(i);
            int[] loc = new int[2];
            list.getLocationInWindow(loc);
            int w = list.getWidth();
            int h = list.getHeight();

            // Bounds are inclusive on all four edges.
            if ((scrollX >= loc[0]) && (scrollX <= loc[0] + w)
                    && (scrollY >= loc[1]) && (scrollY <= loc[1] + h)) {
                //当ListView滚动到头，或者回到顶后触摸滑动正常向上或向下滚动
                if ((list.getLastVisiblePosition() == (list.getCount() - 1))) {
                    if (scrollDirection == TOUCH_NONE) {
                        break;
                    }
                }
                if ((list.getFirstVisiblePosition() == 0)) {
                    if (scrollDirection == TOUCH_DOWN) {
                        break;
                    }
                }

                // ListView还能滚动时不拦截
                return ret;
            }
        }
        // Touches outside every list, and lists at their end, fall back to the ScrollView's normal
        // interception.
        if (!ret) {
            ret = super.onInterceptTouchEvent(ev);
        }
        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A child count other than one is only logged with a stack trace, and layout continues;
        // with no children nothing is collected.
        try {
            if (getChildCount() != 1) {
                throw new LayoutException();
            }
        } catch (LayoutException e) {
            e.printStackTrace();
        }
        listViews.clear();
        collectListViews(getChildAt(0));
    }


}
