/*
 * Wraps a browser view in a pull-down refresh container and drives the header text and a state
 * listener from touch events. The down position is recorded when a gesture starts in
 * onInterceptTouchEvent. Each later move turns the drag distance into a fraction of a fixed
 * refresh height. Release or cancel then reports either refreshing or reset, depending on what the
 * base class decided. Hints set by the page replace the header text only when non-empty, and
 * onPullDownRefreshComplete puts the initial hint back.
 */
package com.norveza.ui.pullrefresh;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.norveza.android.ui.pullrefresh.PullToRefreshBase;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.browser.view.SqBrowserView;

/**
 * The browser view with pull-down refresh: the page's own hints, the result of a refresh shown
 * in the header, and the pull's progress told to a listener.
 */
public class NorvezaPullToRefreshWebView extends PullToRefreshBase<SqBrowserView> {

    /** The pull's progress: fraction 0 (closed) to 1 (far enough to refresh). */
    public interface PullRefreshStateListener {
        void onPull(float fraction);

        void onReset();

        void onPullToRefresh();

        void onRefreshing();
    }

    /**
     * Optional; every callback site checks it for null, so with no listener only the header text
     * changes.
     */
    private PullRefreshStateListener mStateListener;
    private String mInitHint;
    private String mRefreshingHint;
    private String mReleaseHint;
    private String mNetErrorHint;
    /**
     * Y of the last ACTION_DOWN, read by onTouchEvent to measure how far the finger has moved.
     */
    private float mDownY;
    /**
     * The drag height in pixels that counts as a full pull: 60dp times density, e.g. 120px at
     * density 2.
     */
    private final int mRefreshHeight;

    public NorvezaPullToRefreshWebView(Context context) {
        this(context, null);
    }

    public NorvezaPullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        // Pull refresh starts disabled here; a caller enables it through the base class.
        setPullRefreshEnabled(false);
    }

    @Override
    protected SqBrowserView createRefreshableView(Context context, AttributeSet attrs) {
        return new SqBrowserView(context);
    }

    @Override
    protected boolean isReadyForPullDown() {
        // A pull-down can begin only while the web page is scrolled to its very top.
        return getRefreshableView().getWebView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullUp() {
        // Pull-up is never offered.
        return false;
    }

    public void setOnPullRefreshStateChangedListener(PullRefreshStateListener listener) {
        mStateListener = listener;
    }

    public void setInitHint(String hint) {
        mInitHint = hint;
    }

    public void setRefreshingHint(String hint) {
        mRefreshingHint = hint;
    }

    public void setReleaseHint(String hint) {
        mReleaseHint = hint;
    }

    public void setNetErrorHint(String hint) {
        mNetErrorHint = hint;
    }

    public void setHintEMS(int ems) {
        getHeaderView().setMaxEms(ems);
    }

    public void setRefreshHintTextColorRes(int colorResId) {
        getHeaderView().setTextColor(getResources().getColor(colorResId));
    }

    public void setPullRefreshSuccess(String tip) {
        showHint(tip);
    }

    public void setPullRefreshFail(String tip) {
        showHint(tip);
    }

    public void setPullRefreshNoNetWork(String content) {
        showHint(content);
    }

    /**
     * Null or empty text is ignored, so the header keeps whatever it showed before;
     * setPullRefreshSuccess, setPullRefreshFail and setPullRefreshNoNetWork all come through here.
     */
    private void showHint(String hint) {
        if (!TextUtils.isEmpty(hint)) {
            getHeaderView().setText(hint);
        }
    }

    @Override
    public void onPullDownRefreshComplete() {
        // The base class resets first; then the initial hint is restored and the listener is told
        // the pull is over.
        super.onPullDownRefreshComplete();
        showHint(mInitHint);
        if (mStateListener != null) {
            mStateListener.onReset();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Recorded here because a ViewGroup sees every ACTION_DOWN in onInterceptTouchEvent,
            // while onTouchEvent gets the down only if no child handled it.
            mDownY = event.getY();
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taken before the base class handles the event: if a refresh was already running, the
        // event only goes to the base class and no hint or listener call is made.
        boolean wasRefreshing = isPullRefreshing();
        boolean handled = super.onTouchEvent(event);
        if (wasRefreshing) {
            return handled;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Half the finger's travel over the refresh height, clamped to 0..1. With
                // mRefreshHeight at 120px, a 120px drag gives 0.5 and a 240px drag gives 1;
                // dragging above the down point gives 0.
                float fraction = Math.max(0f, Math.min(1f, (event.getY() - mDownY) * 0.5f / mRefreshHeight));
                showHint(fraction >= 1f ? mReleaseHint : mInitHint);
                if (mStateListener != null) {
                    mStateListener.onPull(fraction);
                    // onPullToRefresh fires on every move short of the threshold, not once per
                    // crossing; at 1 only onPull is called.
                    if (fraction < 1f) {
                        mStateListener.onPullToRefresh();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Checked after the base class has handled the release, so this is true only when
                // that release left the view refreshing.
                if (isPullRefreshing()) {
                    TextView header = getHeaderView();
                    // With no connection and a non-empty error hint, the header shows that hint
                    // instead of the refreshing hint; the listener hears onRefreshing in both
                    // cases.
                    if (!NetworkUtils.isNetworkConnected(getContext()) && !TextUtils.isEmpty(mNetErrorHint)) {
                        header.setText(mNetErrorHint);
                    } else {
                        showHint(mRefreshingHint);
                    }
                    if (mStateListener != null) {
                        mStateListener.onRefreshing();
                    }
                } else if (mStateListener != null) {
                    mStateListener.onReset();
                }
                break;
            default:
                break;
        }
        return handled;
    }
}
