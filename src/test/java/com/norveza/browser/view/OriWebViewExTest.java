/*
 * Checks how OriWebViewEx turns vertical touch moves into show and hide calls on a
 * WebScrollListener, its two-second auto-hide, and its scroll-change callback. setUp builds the
 * view in a started Activity, reads the platform touch slop and installs a listener that logs
 * "show" or "hide" into calls. touch() sends each synthetic MotionEvent straight to onTouchEvent
 * at x 10. Every swipe begins with ACTION_DOWN, so each test presses before moving.
 */
package com.norveza.browser.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.norveza.browser.listener.WebScrollChangedListener;
import com.norveza.browser.listener.WebScrollListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The web view that shows its top bar on a downward swipe and hides it on an upward one.
 */
@RunWith(RobolectricTestRunner.class)
public class OriWebViewExTest {

    private OriWebViewEx webView;
    private final List<String> calls = new ArrayList<String>();
    private int slop;

    @Before
    public void setUp() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        webView = new OriWebViewEx(controller.get());
        // The thresholds below are stated relative to this slop rather than a fixed pixel count,
        // so the boundary cases follow the configured value.
        slop = ViewConfiguration.get(controller.get()).getScaledTouchSlop();
        webView.setWebScroolListener(new WebScrollListener() {
            @Override
            public boolean showTopBar() {
                calls.add("show");
                return true;
            }

            @Override
            public boolean hideTopBar() {
                calls.add("hide");
                return true;
            }
        });
    }

    private void touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, and meta state is 0; the event is recycled after
        // dispatch because obtain takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
        webView.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void swipesBeyondTheSlopShowAndHideTheBarAndSmallerOnesDoNothing() {
        touch(MotionEvent.ACTION_DOWN, 100);
        // A downward move of exactly the slop does nothing. One pixel more shows the bar. Moving
        // back to 99, above the press point, hides it.
        touch(MotionEvent.ACTION_MOVE, 100 + slop);
        assertEquals(0, calls.size());
        touch(MotionEvent.ACTION_MOVE, 100 + slop + 1);
        touch(MotionEvent.ACTION_MOVE, 100 - 1);
        assertEquals("[show, hide]", calls.toString());
    }

    @Test
    public void aShownBarHidesItselfAfterTwoSecondsWhenAutoHideIsOn() {
        webView.setAutoHideTitleEnable(true);
        touch(MotionEvent.ACTION_DOWN, 100);
        touch(MotionEvent.ACTION_MOVE, 100 + slop + 1);
        // After 1999 ms the hide is still pending; the final millisecond reaches the two-second
        // delay and the hide runs on the main looper.
        ShadowLooper.idleMainLooper(1999, TimeUnit.MILLISECONDS);
        assertEquals("[show]", calls.toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals("[show, hide]", calls.toString());
    }

    @Test
    public void scrollsAreToldToTheScrollChangedListener() {
        final int[] told = new int[2];
        webView.setWebScrollChangedListener(new WebScrollChangedListener() {
            @Override
            public void onScrollChanged(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                told[0] = scrollY;
                told[1] = oldScrollY;
            }
        });
        // Scrolling from 0 to 300 reaches the listener with 300 as the new y and 0 as the old y.
        webView.scrollTo(0, 300);
        assertEquals(300, told[0]);
        assertEquals(0, told[1]);
    }
}
