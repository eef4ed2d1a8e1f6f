/*
 * Lays out adapter views in one horizontal row that the user can drag and fling, creating only the
 * views needed to cover the width and recycling those that leave it. Touches go to a
 * GestureDetector, whose callbacks change scrollOffset or start the Scroller and then request a
 * layout. onLayout does the work: it turns the offset change into dx, removes off-screen children,
 * fills gaps from the adapter on both sides and places the children. While a fling runs, onLayout
 * posts another layout after each pass. Adapter changes arrive through a DataSetObserver that
 * either keeps or resets the scroll position.
 */
package com.norveza.y4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

public class HorizontialListView extends AdapterView<ListAdapter> {

    public boolean scrollable = true;
    protected ListAdapter mAdapter;
    // 第一张不可见或图片的坐标
    private int firstVisibleIndex = -1;
    // 下一张图片
    private int nextRightIndex = 0;
    protected Scroller mScroller;
    // x方向上的偏移量
    protected int scrollOffset;
    /**
     * The offset applied at the end of the last layout; its gap to scrollOffset is the move still
     * to be drawn.
     */
    protected int previousScrollOffset;
    /**
     * Stays at Integer.MAX_VALUE until the last adapter item has been added, so the right limit is
     * enforced only once it is known.
     */
    private int maxScrollOffset = Integer.MAX_VALUE;
    /**
     * Left position of the first child relative to this view, usually 0 or negative; it changes as
     * children are added or removed on the left.
     */
    private int leftEdgeOffset = 0;
    private GestureDetector gestureDetector;
    /**
     * Holds views removed by removeOffscreenChildren; both fill methods pass them back to the
     * adapter as convertView.
     */
    private Queue<View> recycledViews = new LinkedList<View>();
    private OnItemSelectedListener itemSelectedListener;
    private OnItemClickListener itemClickListener;
    private boolean dataChanged = false;
    private ScrollListener scrollListener;

    private DataSetObserver dataSetObserver = new DataSetObserver() {
        public void onChanged() {
            // onChanged keeps the scroll position, because the flag makes the next onLayout
            // rebuild the children at the old offset.
            synchronized (HorizontialListView.this) {
                dataChanged = true;
            }
            invalidate();
            requestLayout();
        }

        // onInvalidated discards all state, so the row goes back to its start.
        public void onInvalidated() {
            reset();
            invalidate();
            requestLayout();
        }
    };

    /**
     * Posted by onLayout while a fling is running, so each frame triggers one more layout pass.
     */
    private Runnable requestLayoutTask = new Runnable() {

        @Override
        public void run() {
            requestLayout();
        }

    };

    public HorizontialListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    private synchronized void initView() {
        firstVisibleIndex = -1;
        nextRightIndex = 0;
        leftEdgeOffset = 0;
        previousScrollOffset = 0;
        scrollOffset = 0;
        maxScrollOffset = Integer.MAX_VALUE;
        mScroller = new Scroller(getContext());
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        mAdapter = adapter;
        // The old adapter is unregistered first, so only the current one can trigger relayouts.
        mAdapter.registerDataSetObserver(dataSetObserver);
        reset();
    }

    public synchronized void reset() {
        initView();
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * 动态添加子view
     *
     * @param child view
     * @param index 位置
     */
    private void addAndMeasureChild(final View child, int index) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT);
        }
        // Added without requesting another layout, since this runs inside onLayout.
        addViewInLayout(child, index, params, true);
        // Children are measured AT_MOST the list's own size, so a child can be no wider or taller
        // than the list.
        child.measure(MeasureSpec.makeMeasureSpec(getWidth(),
                MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getHeight(),
                MeasureSpec.AT_MOST));
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top,
                                         int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }

        // 数据变化后重新布局，保留滑动位置
        if (dataChanged) {
            // Rebuilds from position 0 but keeps the last applied offset: initView zeroes
            // previousScrollOffset, so dx becomes minus the old offset, the right side is filled
            // past the width by that amount and the children are then shifted left by it.
            int oldCurrentX = previousScrollOffset;
            initView();
            removeAllViewsInLayout();
            scrollOffset = oldCurrentX;
            dataChanged = false;
        }

        // 滑动过程中重新布局
        if (mScroller.computeScrollOffset()) {
            scrollOffset = mScroller.getCurrX();
        }

        // 滑动超出左边界，置为0，停止滑动
        if (scrollOffset < 0) {
            scrollOffset = 0;
            mScroller.forceFinished(true);
        }

        // 滑动超出右边界，置为最大偏移量，停止滑动
        if (scrollOffset > maxScrollOffset) {
            scrollOffset = maxScrollOffset;
            mScroller.forceFinished(true);
        }

        // 移动量
        int dx = previousScrollOffset - scrollOffset;

        // 滑动回调
        if (scrollListener != null) {
            // Gets the same dx the children move by, negative when content moves left; a previous
            // offset of 100 and a new one of 130 give -30.
            scrollListener.onScrolled(dx);
        }

        // 删除离屏的子View
        removeOffscreenChildren(dx);

        // 填充两侧空的区域
        fillBothSides(dx);

        // 栏子view布局
        layoutChildren(dx);

        // Recorded only after the children are placed, so the next pass measures its dx from this
        // one.
        previousScrollOffset = scrollOffset;

        //继续滑动
        if (!mScroller.isFinished()) {
            // The Scroller still has distance left, so another layout is queued instead of being
            // computed in a loop.
            post(requestLayoutTask);
        }
    }

    /**
     * Fills from the current outer edges shifted by dx, because the children have not moved yet;
     * an empty row starts both edges at 0.
     */
    private void fillBothSides(int currentDx) {

        // 填充右侧
        View rightChild = getChildAt(getChildCount() - 1);
        int rightEdge = 0;
        if (rightChild != null) {
            rightEdge = rightChild.getRight();
        }
        fillRight(rightEdge, currentDx);
        // 填充左侧
        View leftChild = getChildAt(0);
        int leftEdge = 0;
        if (leftChild != null) {
            leftEdge = leftChild.getLeft();
        }
        fillLeft(leftEdge, currentDx);
    }

    /**
     * 向右侧填充空间
     *
     * @param rightEdge 右侧边缘
     * @param currentDx 移动量
     */
    private void fillRight(int rightEdge, int currentDx) {
        // Adds adapter items on the right until the next one would start past the width or the
        // adapter runs out.
        while (rightEdge + currentDx < getWidth()
                && nextRightIndex < mAdapter.getCount()) {

            View child = mAdapter.getView(nextRightIndex,
                    recycledViews.poll(), this);
            addAndMeasureChild(child, -1);
            rightEdge += child.getMeasuredWidth();

            //获取最大偏移量
            if (nextRightIndex == mAdapter.getCount() - 1) {
                // Once the last item is placed, its right edge sets the limit: three 400 px items
                // in a 1000 px list at offset 0 end at 1200, giving a maximum of 200.
                maxScrollOffset = previousScrollOffset + rightEdge - getWidth();
            }
            // Content narrower than the list clamps the limit to 0, so the row cannot scroll.
            if (maxScrollOffset < 0) {
                maxScrollOffset = 0;
            }
            nextRightIndex++;
        }
    }

    /**
     * 向左侧填充空间
     *
     * @param leftEdge  左侧边缘
     * @param currentDx 移动量
     */
    private void fillLeft(int leftEdge, int currentDx) {
        // firstVisibleIndex is the position just left of the first child; -1 means position 0 is
        // already shown.
        while (leftEdge + currentDx > 0 && firstVisibleIndex >= 0) {
            View child = mAdapter.getView(firstVisibleIndex,
                    recycledViews.poll(), this);
            addAndMeasureChild(child, 0);
            leftEdge -= child.getMeasuredWidth();
            firstVisibleIndex--;
            // The new child sits left of the old first one, so the row's start moves left by its
            // width.
            leftEdgeOffset -= child.getMeasuredWidth();
        }
    }

    /**
     * 清除超出空间的view
     *
     * @param currentDx 移动量
     */
    private void removeOffscreenChildren(int currentDx) {

        View child = getChildAt(0);
        // A child is dropped once its right edge, after the move, is at or left of 0; the start of
        // the row then moves right by the removed width and the position counter advances.
        while (child != null && child.getRight() + currentDx <= 0) {
            leftEdgeOffset += child.getMeasuredWidth();
            recycledViews.offer(child);
            removeViewInLayout(child);
            firstVisibleIndex++;
            child = getChildAt(0);
        }

        child = getChildAt(getChildCount() - 1);
        // On the right, a child that starts at or past the width is dropped, and nextRightIndex
        // steps back so fillRight can recreate it later.
        while (child != null && child.getLeft() + currentDx >= getWidth()) {
            recycledViews.offer(child);
            removeViewInLayout(child);
            nextRightIndex--;
            child = getChildAt(getChildCount() - 1);
        }

    }

    /**
     * 布局子view
     *
     * @param currentDx 移动量
     */
    private void layoutChildren(int currentDx) {
        int childrenCount = getChildCount();
        if (childrenCount > 0) {
            // Children sit side by side from leftEdgeOffset once it includes the move, each with
            // top 0 and its measured size.
            leftEdgeOffset += currentDx;
            int left = leftEdgeOffset;
            for (int i = 0; i < childrenCount; i++) {
                View children = getChildAt(i);
                int childWidth = children.getMeasuredWidth();
                int childHeight = children.getMeasuredHeight();
                children.layout(left, 0, left + childWidth, childHeight);
                left += childWidth;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to the children and to the gesture detector; a tap on an item also
        // reaches callers through onSingleTapConfirmed.
        boolean handled = super.dispatchTouchEvent(ev);
        return gestureDetector.onTouchEvent(ev) || handled;
    }

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Fires on every touch down, before any scrolling.
            if (scrollListener != null) {
                scrollListener.onScrollStarted();
            }
            // Returning true keeps the detector tracking the gesture, and the call stops any
            // running fling.
            return HorizontialListView.this.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return HorizontialListView.this.onFling(e1, e2, velocityX,
                    velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            synchronized (HorizontialListView.this) {
                // distanceX is positive when the finger moves left, which raises the offset and
                // moves content left; onLayout clamps the new offset.
                scrollOffset += (int) distanceX;
            }
            requestLayout();
            if (getParent() != null) {
                // Stops a parent from taking over the touch once a drag has started.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Rect viewRect = new Rect();
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                int left = child.getLeft();
                int right = child.getRight();
                int top = child.getTop();
                int bottom = child.getBottom();
                viewRect.set(left, top, right, bottom);
                // Hit-tests the children in this view's coordinates.
                if (viewRect.contains((int) e.getX(), (int) e.getY())) {
                    if (itemClickListener != null) {
                        // Child i holds adapter position firstVisibleIndex + 1 + i; with
                        // firstVisibleIndex 2, the first visible child is position 3.
                        itemClickListener.onItemClick(HorizontialListView.this,
                                child, firstVisibleIndex + i + 1,
                                mAdapter.getItemId(firstVisibleIndex + i + 1));
                    }

                    if (itemSelectedListener != null) {
                        itemSelectedListener.onItemSelected(
                                HorizontialListView.this, child,
                                firstVisibleIndex + i + 1,
                                mAdapter.getItemId(firstVisibleIndex + i + 1));
                    }
                    break;
                }
            }
            return true;
        }
    };

    protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                              float velocityY) {
        synchronized (HorizontialListView.this) {
            // The velocity is negated because the offset grows as content moves left; the fling is
            // bounded to 0 through maxScrollOffset and has no vertical part.
            mScroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0,
                    maxScrollOffset, 0, 0);
        }
        requestLayout();

        return true;
    }

    protected boolean onDown(MotionEvent e) {
        // Any touch down stops a fling that is in progress.
        mScroller.forceFinished(true);
        return true;
    }

    /**
     * onScrollStarted fires on touch down, and onScrolled receives the dx of each layout pass.
     */
    public interface ScrollListener {
        public void onScrollStarted();

        public void onScrolled(int deltaX);
    }
}
