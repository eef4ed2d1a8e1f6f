/*
 * Shows adapter items in a horizontal row, creating views only for the items that fit on screen
 * and recycling views that scroll off. Each layout pass turns Scroller progress into scrollX,
 * clamps it to 0..maxScrollX and takes dx from the previous pass. It then drops children pushed
 * fully off screen, fills gaps at both ends from the adapter, and shifts every child by dx.
 * Touches reach a GestureDetector after normal dispatch, and the fling and smooth-scroll methods
 * start the Scroller and request layout. The visible window lies between leftIndex and rightIndex
 * (both exclusive), and leftOffset and prevScrollX carry state from one pass to the next.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

public class HorizontialListView extends AdapterView {

    public boolean autoLayout = true;

    /**
     * 滚动监听器
     */
    public interface ScrollListener {
        void onScrollStarted();

        void onScrollEnded();
    }

    protected int prevScrollX;
    protected int scrollX;

    private int rightIndex = 0;
    /**
     * Stays at Integer.MAX_VALUE until the last adapter item has been added, so until then only
     * the lower bound of 0 limits scrolling.
     */
    private int maxScrollX = Integer.MAX_VALUE;

    /**
     * The x position of the first child's left edge in this view's coordinates; it becomes
     * negative once items scroll out to the left.
     */
    private int leftOffset = 0;
    /**
     * Views removed off screen are queued here and handed back to the adapter as convertView.
     */
    private Queue<View> recycledViews = new LinkedList<>();

    protected ListAdapter adapter;
    protected Scroller scroller;
    boolean needsReset = false;
    private GestureDetector gestureDetector;
    /**
     * Adapter position just left of the first child; -1 means nothing lies to the left.
     */
    int leftIndex = -1;
    private ScrollListener scrollListener;
    private DataSetObserver dataSetObserver = new HorizontialListDataObserver(this);

    /**
     * nextX is the right edge of the last child, and items are appended while that edge, shifted
     * by dx, is still inside the width. Example: width 250 and three items 100 wide with
     * prevScrollX 0 give edges 100, 200 and 300; the third item is last, so maxScrollX = 0 + 300 -
     * 250 = 50.
     */
    private void fillToRight(int nextX, int dx) {
        while (nextX + dx < getWidth() && rightIndex < adapter.getCount()) {
            View child = adapter.getView(rightIndex, recycledViews.poll(), this);
            addAndMeasureChild(child, -1);//添加view到父view
            nextX += child.getMeasuredWidth();
            //已经是最后一个
            if (rightIndex == adapter.getCount() - 1) {
                maxScrollX = prevScrollX + nextX - getWidth();//获得最大的滚动宽度
            }
            rightIndex++;//下一次从右边开始
        }
    }

    /**
     * Children without params get MATCH_PARENT, and measuring AT_MOST this view's size caps every
     * item at the list's own width and height. addViewInLayout with true avoids requesting another
     * layout while already inside onLayout.
     */
    private void addAndMeasureChild(View child, int viewPos) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, viewPos, params, true);
        int itemWidth = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
        int itemHeight = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST);
        child.measure(itemWidth, itemHeight);
    }

    /**
     * Right side first, then left; with no children both edges start at 0, so an empty list fills
     * from x = 0.
     */
    private void fillBothSides(int dx) {
        //右侧
        View lastChild = getChildAt(getChildCount() - 1);
        int rightEdge = lastChild != null ? lastChild.getRight() : 0;
        fillToRight(rightEdge, dx);
        //左侧
        View firstChild = getChildAt(0);
        int leftEdge = firstChild != null ? firstChild.getLeft() : 0;
        fillToLeft(leftEdge, dx);
    }

    /**
     * Each item added on the left also moves leftOffset left by its width, so positionChildren
     * keeps the existing children where they were.
     */
    private void fillToLeft(int nextX, int dx) {
        while (nextX + dx > 0 && leftIndex >= 0) {
            View child = adapter.getView(leftIndex, recycledViews.poll(), this);
            addAndMeasureChild(child, 0);
            nextX -= child.getMeasuredWidth();
            leftIndex--;
            leftOffset -= child.getMeasuredWidth();
        }
    }

    /**
     * A child whose right edge, after the dx shift, is at or left of 0 is recycled, and leftOffset
     * grows by its width so the next child becomes first without moving. On the right, a child
     * whose shifted left edge reaches the width is recycled.
     */
    private void removeOffscreenChildren(int dx) {
        View child = getChildAt(0);
        while (child != null && child.getRight() + dx <= 0) {
            leftOffset += child.getMeasuredWidth();
            recycledViews.offer(child);//放入回收列表
            removeViewInLayout(child);//父view移除该view
            leftIndex++;
            child = getChildAt(0);
        }
        child = getChildAt(getChildCount() - 1);
        while (child != null && child.getLeft() + dx >= getWidth()) {
            recycledViews.offer(child);
            removeViewInLayout(child);
            rightIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    /**
     * New Scroller and GestureDetector instances discard any running fling; removing the child
     * views is left to the caller.
     */
    private synchronized void reset() {
        leftIndex = -1;
        rightIndex = 0;
        leftOffset = 0;
        prevScrollX = 0;
        scrollX = 0;
        maxScrollX = Integer.MAX_VALUE;
        scroller = new Scroller(getContext());
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    /**
     * Children are laid end to end from leftOffset + dx at top 0. Example: leftOffset -30 and dx
     * -20 put the first child at -50, and a 100-wide second child at 50.
     */
    private void positionChildren(int dx) {
        int childCount = getChildCount();
        if (childCount > 0) {
            leftOffset += dx;
            int left = leftOffset;
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
                left += childWidth;
            }
        }
    }

    /**
     * Clearing every child and requesting layout makes the next onLayout refill from adapter
     * position 0.
     */
    final synchronized void resetAndRelayout() {
        reset();
        removeAllViewsInLayout();
        requestLayout();
    }

    public ListAdapter getListAdapter() {
        return adapter;
    }

    /**
     * Starts an animation from scrollX to x; onLayout reads the progress and clamps it to the
     * scroll range.
     */
    public synchronized void smoothScrollTo(int x) {
        scroller.startScroll(scrollX, 0, x - scrollX, 0);
        requestLayout();
    }

    /**
     * The old adapter's observer is removed before switching; the new adapter must not be null,
     * because its observer is registered straight away.
     */
    public void setListAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(this.dataSetObserver);
        }

        this.adapter = adapter;
        this.adapter.registerDataSetObserver(this.dataSetObserver);
        resetAndRelayout();
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * GestureDetector
     */
    private GestureDetector.OnGestureListener gestureListener = new HorizontialListGestureListener(this);

    public HorizontialListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        reset();
    }

    /**
     * Stops a running fling so a touch halts the list, and returns true so the detector keeps
     * following the gesture.
     */
    protected boolean onDown(MotionEvent e) {
        scroller.forceFinished(true);
        return true;
    }

    /**
     * The velocity is negated because a leftward finger (negative velocityX) must increase
     * scrollX; the fling is bounded to 0..maxScrollX.
     */
    protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        synchronized (HorizontialListView.this) {
            scroller.fling(scrollX, 0, (int) -velocityX, 0, 0, maxScrollX, 0, 0);
        }
        requestLayout();

        return true;
    }

    /**
     * Targets scrollX equal to the view width; onLayout then clamps the result to maxScrollX.
     */
    public synchronized void smoothScrollToEnd() {
        scroller.startScroll(scrollX, 0, getWidth() - scrollX, 0);
        requestLayout();
    }

    //平滑滚动到显示头部header(scrollX = 0)
    public synchronized void smoothScrollToStart() {
        scroller.startScroll(scrollX, 0, -scrollX, 0);
        requestLayout();
    }

    /**
     * Children see the event first; the result is true if they or the gesture detector consumed
     * it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        return gestureDetector.onTouchEvent(ev) || handled;
    }

    @Override
    public Adapter getAdapter() {
        return getListAdapter();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    protected synchronized void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (adapter == null) {
            return;
        }

        // Rebuilds from scratch at the old position: reset sets prevScrollX to 0 while scrollX
        // keeps the old value, so dx becomes its negative. Example: prevScrollX 120 gives dx -120,
        // and children refilled from position 0 are placed starting at -120.
        if (needsReset) {
            int temp = prevScrollX;
            reset();
            removeAllViewsInLayout();
            scrollX = temp;
            needsReset = false;
        }

        if (scroller.computeScrollOffset()) {
            scrollX = scroller.getCurrX();
        }

        if (scrollX < 0) {
            scrollX = 0;
            scroller.forceFinished(true);
        }
        if (scrollX > maxScrollX) {
            scrollX = maxScrollX;
            scroller.forceFinished(true);
        }

        // A positive dx means scrolling back toward the start. Example: prevScrollX 200 and
        // scrollX 150 give dx 50, so the children move 50 px to the right.
        int dx = prevScrollX - scrollX;

        removeOffscreenChildren(dx);
        fillBothSides(dx);
        positionChildren(dx);

        prevScrollX = scrollX;

        // While the Scroller still has distance to go, a follow-up task is posted to the view's
        // queue.
        if (!scroller.isFinished()) {
            post(new HorizontialListLayoutRunnable(this));
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        setListAdapter((ListAdapter) adapter);
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    AdapterView.OnItemClickListener onItemClickListener;

    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    AdapterView.OnItemSelectedListener onItemSelectedListener;

    @Override
    public void setSelection(int location) {
    }

}
