/*
 * Stacks a header hint, the subclass's scrolling view and a footer hint vertically, with the view
 * taking all leftover height. onInterceptTouchEvent takes over a downward drag past the touch slop
 * while the view is at its top. onTouchEvent then grows the header by half the finger's travel and
 * refreshes if the finger is released at or beyond mRefreshHeight. An upward drag at the end, or
 * loadMoreAtEnd's scroll listener, starts a load shown in the footer. mPullRefreshing and
 * mPullLoading block repeats until the matching complete call clears them.
 */
package com.norveza.android.ui.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.controller.main.R;

/**
 * Wraps a scrolling view: pulled down at its top it refreshes, and scrolled to its end it loads
 * more, telling the {@link OnRefreshListener} in each case until the matching complete call.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Share of the pull that moves the header, so the list follows the finger slowly. */
    private static final float PULL_RATIO = 0.5f;

    private final TextView mHeader;

    private final TextView mFooter;

    private final T mRefreshableView;

    /**
     * The platform's distance in pixels that a finger must move before it counts as a drag.
     */
    private final int mTouchSlop;

    /**
     * 60 dp in pixels. It is both the header height while refreshing and the pull needed to
     * trigger a refresh.
     */
    private final int mRefreshHeight;

    private OnRefreshListener<T> mOnRefreshListener;

    private boolean mPullRefreshEnabled = true;

    private boolean mPullLoadEnabled;

    private boolean mScrollLoadEnabled;

    /**
     * startLoading requires this, so after setHasMoreData(false) no load starts.
     */
    private boolean mHasMoreData = true;

    private boolean mPullRefreshing;

    private boolean mPullLoading;

    /**
     * Set once a downward pull is claimed. From then on this layout, not the child, gets the
     * gesture's events.
     */
    private boolean mDragging;

    /**
     * Y of the last ACTION_DOWN. Pull distances are measured from it.
     */
    private float mDownY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        mHeader = createHeaderView(context);
        mHeader.setText(R.string.pull_to_refresh_pull_hint);
        mRefreshableView = createRefreshableView(context, attrs);
        mFooter = makeHint(context);
        // The header starts at height 0, so it stays hidden until pulled. Height 0 with weight 1
        // gives the view all the remaining space.
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mFooter.setVisibility(GONE);
    }

    private static TextView makeHint(Context context) {
        TextView hint = new TextView(context);
        hint.setGravity(Gravity.CENTER);
        hint.setTextColor(0xFF888888);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        hint.setPadding(0, pad, 0, pad);
        return hint;
    }

    /** The hint above the view; subclasses may give their own. */
    protected TextView createHeaderView(Context context) {
        return makeHint(context);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the view shows its first item at the top, so a pull may refresh. */
    protected abstract boolean isReadyForPullDown();

    /** True when the view shows its last item, so more may be loaded. */
    protected abstract boolean isReadyForPullUp();

    /** Has a list or grid load more when its scrolling stops at its end. */
    protected final <L extends AbsListView> L loadMoreAtEnd(L list) {
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only when scrolling settles, not on every scroll frame, so one stop at the
                // end asks once.
                if (scrollState == SCROLL_STATE_IDLE && isReadyForPullUp()) {
                    onScrolledToEnd();
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
        return list;
    }

    /** True when the list or grid is empty or shows its first item at the top. */
    protected static boolean isAtTop(AbsListView list) {
        if (list.getCount() == 0) {
            return true;
        }
        View first = list.getChildAt(0);
        // A partly scrolled first row has its top above the padding and does not count as the top.
        return list.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= list.getPaddingTop();
    }

    /** True when the list or grid shows its last item whole. */
    protected static boolean isAtEnd(AbsListView list) {
        int count = list.getCount();
        if (count == 0) {
            return false;
        }
        // The last child is the last visible row. Its bottom must lie inside the padded height, so
        // a cut-off last row does not count, and an empty list never loads.
        View last = list.getChildAt(list.getChildCount() - 1);
        return list.getLastVisiblePosition() == count - 1 && last != null
                && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    /** The hint shown above the view while it is pulled or refreshing. */
    protected TextView getHeaderView() {
        return mHeader;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
    }

    public void setPullLoadEnabled(boolean enabled) {
        mPullLoadEnabled = enabled;
    }

    public void setScrollLoadEnabled(boolean enabled) {
        mScrollLoadEnabled = enabled;
    }

    public void setHasMoreData(boolean hasMoreData) {
        mHasMoreData = hasMoreData;
        if (!hasMoreData) {
            // With no more data the footer shows the no-more text, but only if a loading mode is
            // on. With more data the footer hides unless a load is still showing.
            mFooter.setText(R.string.pull_to_refresh_no_more);
            mFooter.setVisibility(mScrollLoadEnabled || mPullLoadEnabled ? VISIBLE : GONE);
        } else if (!mPullLoading) {
            mFooter.setVisibility(GONE);
        }
    }

    public boolean isPullRefreshing() {
        return mPullRefreshing;
    }

    /** Starts a refresh as if the user had pulled, after the delay. */
    public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread after the delay. It does nothing if a refresh is already
                // running.
                startRefreshing();
            }
        }, delayMillis);
    }

    public void onPullDownRefreshComplete() {
        mPullRefreshing = false;
        // Collapses the header and resets its text, ready for the next pull.
        setHeaderHeight(0);
        mHeader.setText(R.string.pull_to_refresh_pull_hint);
    }

    public void onPullUpRefreshComplete() {
        mPullLoading = false;
        // Re-applies the has-more state now that the load flag is clear. While more data remains,
        // this hides the footer.
        setHasMoreData(mHasMoreData);
    }

    /** Called by subclasses when their view scrolls; at the end it loads more. */
    protected void onScrolledToEnd() {
        if (mScrollLoadEnabled) {
            startLoading();
        }
    }

    private void startLoading() {
        // No load while a refresh runs, none twice, and none without a listener. In that last case
        // the flag also stays unset.
        if (mHasMoreData && !mPullLoading && !mPullRefreshing && mOnRefreshListener != null) {
            mPullLoading = true;
            mFooter.setText(R.string.pull_to_refresh_load_more);
            mFooter.setVisibility(VISIBLE);
            mOnRefreshListener.onPullUpToRefresh(this);
        }
    }

    private void startRefreshing() {
        // The guard makes repeated calls harmless. Without a listener the header still opens and
        // stays until onPullDownRefreshComplete.
        if (mPullRefreshing) {
            return;
        }
        mPullRefreshing = true;
        setHeaderHeight(mRefreshHeight);
        mHeader.setText(R.string.pull_to_refresh_refreshing);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onPullDownToRefresh(this);
        }
    }

    private void setHeaderHeight(int height) {
        LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
        // When the finger moves back above the down point, the negative height clamps to 0.
        lp.height = Math.max(0, height);
        mHeader.setLayoutParams(lp);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With both modes off, the child handles every touch.
        if (!mPullRefreshEnabled && !mPullLoadEnabled) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                // A new gesture clears any earlier pull.
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mDownY;
                // A positive dy means the finger moved down. The refresh branch is checked first.
                // An upward drag at the end calls startLoading on each move, and that method's own
                // guards stop repeats.
                if (mPullRefreshEnabled && !mPullRefreshing && dy > mTouchSlop && isReadyForPullDown()) {
                    mDragging = true;
                } else if (mPullLoadEnabled && dy < -mTouchSlop && isReadyForPullUp()) {
                    startLoading();
                }
                break;
            default:
                break;
        }
        // Returning true claims the rest of the gesture from the child.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mDragging) {
            // Without a claimed pull, touches get normal LinearLayout handling.
            return super.onTouchEvent(event);
        }
        // Half the finger's travel: with mRefreshHeight at 120 px (density 2), the finger must
        // move 240 px down to reach the release hint.
        int pulled = (int) ((event.getY() - mDownY) * PULL_RATIO);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                setHeaderHeight(pulled);
                mHeader.setText(pulled >= mRefreshHeight ? R.string.pull_to_refresh_release_hint
                        : R.string.pull_to_refresh_pull_hint);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // A cancel never refreshes, even past the threshold. A refresh sets the header
                // from its pulled height to exactly mRefreshHeight.
                if (pulled >= mRefreshHeight && event.getAction() == MotionEvent.ACTION_UP) {
                    startRefreshing();
                } else {
                    setHeaderHeight(0);
                }
                return true;
            default:
                // Other actions are consumed while a pull is in progress.
                return true;
        }
    }
}
