/*
 * Hosts a ViewPager that fills this LinearLayout, loads caller-supplied views into it through a
 * fresh adapter, and routes page changes to a separate handler registered on the pager. Every
 * touch first passes through a GestureDetector, whose fling check can call the listener's
 * onFlingNext. Only the two-argument constructor creates the pager and the detector.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.norveza.activity.adapter.NewGuideViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyViewPager extends LinearLayout {
    private ViewPager viewPager;
    private Context context;
    int pageIndex = 0;

    /**
     * Static, so switching it affects every instance at once; the fling callback also needs
     * callbackEnabled set through setViewPagerListener.
     */
    public static boolean flingEnabled = false;
    private GestureDetector gestureDetector;
    private static final int MIN_FLING_DISTANCE = 100; // 最小滑动距离
    private static final int MIN_FLING_VELOCITY = 200; // 最小滑动速度
    public OnPageListener listener;
    private boolean callbackEnabled;

    ArrayList<View> views;
    private NewGuideViewPagerAdapter adapter = null;

    private ViewPager.OnPageChangeListener pageChangeListener = new PageChangeHandler(
            this);

    public MyViewPager(Context context) {
        super(context);
        this.context = context;
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        gestureDetector = new GestureDetector(new FlingGestureListener());

        viewPager = new ViewPager(this.context);
        viewPager.setOnPageChangeListener(pageChangeListener);
        // -1 for both sizes is MATCH_PARENT, so the pager fills this layout.
        this.addView(viewPager, -1, -1);
    }

    private class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY) {
            // Fires only for a right-to-left swipe: with a down at x=400 and an up at x=250 the
            // distance is 150, above 100, and the horizontal speed must also exceed 200 pixels per
            // second.
            if ((flingEnabled)
                    && (e1.getX() - e2.getX() > MIN_FLING_DISTANCE && Math
                            .abs(velocityX) > MIN_FLING_VELOCITY)
                    && listener != null && callbackEnabled) {
                listener.onFlingNext();
            }
            // Returning false means the detector does not report the fling as handled, so
            // dispatchTouchEvent passes the event on unchanged.
            return false;
        }
    }

    public interface OnPageListener {
        void onPageSelected(final int position);

        void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels);

        void onPageScrollStateChanged(final int state);

        void onFlingNext();
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public void setCurrentItem(final int position) {
        viewPager.setCurrentItem(position);
    }

    public void setViewPagerListener(OnPageListener listener, boolean flingEnable) {
        this.listener = listener;
        // Stores this instance's gate for onFlingNext, checked together with the static
        // flingEnabled.
        this.callbackEnabled = flingEnable;
    }

    public static boolean isEmpty(List<?> list) {
        if (null == list || list.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    public void setViews(ArrayList<View> views) {
        // A null or empty list is ignored, leaving any earlier adapter and page in place.
        if (isEmpty(views)) {
            return;
        }
        this.views = views;
        adapter = new NewGuideViewPagerAdapter(this.views);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
    }

    public void setViewsAt(ArrayList<View> views, int item) {
        if (isEmpty(views)) {
            return;
        }
        this.views = views;
        adapter = new NewGuideViewPagerAdapter(this.views);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(item);
    }

    public NewGuideViewPagerAdapter getAdapter() {
        return adapter;
    }

    public ViewPager getViewPager() {
        return this.viewPager;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the detector reports the event handled, the same event object is rewritten to
        // ACTION_CANCEL before the children see it.
        if (gestureDetector.onTouchEvent(ev)) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }
}
