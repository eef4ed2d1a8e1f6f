/*
 * Extends WebView so that dragging down shows a top bar and dragging up hides it, both through
 * WebScrollListener, and forwards scroll changes to a WebScrollChangedListener. onTouchEvent
 * measures each move from lastTouchY against the touch slop. A successful reveal with auto-hide on
 * posts MSG_AUTO_HIDE through mHandler with a 2000 ms delay, and an upward drag removes that
 * message. scrollToTop flings back to the top unless it is disabled or the page is already there.
 */
package com.norveza.browser.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import com.norveza.browser.listener.WebScrollChangedListener;
import com.norveza.browser.listener.WebScrollListener;
import com.norveza.browser.util.WebViewHandler;

/**
 * 定制WebView, 支持下拉显示、上滑隐藏顶栏，以及快速回到顶部
 */
public class OriWebViewEx extends WebView implements WebViewHandler.ScrollableWebView {

    public final static int MSG_AUTO_HIDE = 1;
    /**
     * Platform scaled touch slop in pixels; a move must exceed it before the bar is shown or
     * hidden.
     */
    private final int mTouchSlop;
    private WebScrollListener scrollListener;
    private WebScrollChangedListener scrollChangedListener;
    private float lastTouchY;
    private boolean autoHideTitleEnabled = false;
    /**
     * When true, a downward drag reveals the bar only while the page sits at scrollY 0.
     */
    private boolean pullOnlyAtScrollTop = false;
    private boolean mIsScrollToTopEnabled = true;

    private Handler mHandler = new WebViewHandler(this);

    public OriWebViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

    }

    public OriWebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

    }

    public OriWebViewEx(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_AUTO_HIDE:
                if (autoHideTitleEnabled && scrollListener != null) {
                    scrollListener.hideTopBar();
                }
                break;
            default:
        }
    }

    public void setWebScroolListener(WebScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setWebScrollChangedListener(WebScrollChangedListener listener) {
        this.scrollChangedListener = listener;
    }

    public void setAutoHideTitleEnable(boolean enable) {
        this.autoHideTitleEnabled = enable;
    }

    public void setCanPullOnlyOnScrollTop(boolean enabled) {
        this.pullOnlyAtScrollTop = enabled;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangedListener != null) {
            scrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action) {

            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getY();
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (scrollListener == null) {
                    break;
                }
                final float y = event.getY();
                // Example with a slop of 16: a down at y 100 and a move to y 120 give d 20, a
                // pull; a move to y 80 gives d -20, a push up. Any y from 84 to 116 changes
                // nothing.
                float d = y - lastTouchY;
                // A downward move that fails the top-of-page check falls to the else branch, which
                // a positive d cannot satisfy, so it does nothing.
                if ((!pullOnlyAtScrollTop || getScrollY() == 0) && d > mTouchSlop) { // 下拉
                    boolean updated = scrollListener.showTopBar();
                    if (updated) {
                        // The baseline moves only when the listener reports a change, so d keeps
                        // growing from the old point while the bar stays unchanged.
                        lastTouchY = y;
                        if (autoHideTitleEnabled) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = MSG_AUTO_HIDE;
                            mHandler.sendMessageDelayed(msg, 2000);
                        }
                    }
                } else if (d < -mTouchSlop) {
                    // Drops any pending auto-hide so that a hide queued by an earlier pull cannot
                    // fire after this one.
                    mHandler.removeMessages(MSG_AUTO_HIDE);
                    boolean updated = scrollListener.hideTopBar();
                    if (updated) {
                        lastTouchY = y;
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void stopLoading() {
        try {
            // Any exception from WebView.stopLoading is caught and printed so that callers are not
            // interrupted.
            super.stopLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        this.removeAllViews();
        super.destroy();
    }

    public void scrollToTop() {
        if (!isScrollToTopEnabled()) {
            return;
        }

        int currentY = getScrollY();
        if (currentY == 0) {
            return;
        }

        // Example: with a height of 1000 and scrollY 5000, the view first jumps to 2000, so the
        // upward fling at velocity -13000 starts no more than two screens from the top.
        int maxShiftY = getHeight() * 2;
        if (currentY > maxShiftY) {
            // 超过两屏时先直接跳到两屏处，再fling到顶部
            scrollTo(0, maxShiftY);
        }
        flingScroll(0, -13000);
    }

    private boolean isScrollToTopEnabled() {
        return mIsScrollToTopEnabled;
    }

    public void setScrollToTopEnabled(boolean enabled) {
        mIsScrollToTopEnabled = enabled;
    }
}
