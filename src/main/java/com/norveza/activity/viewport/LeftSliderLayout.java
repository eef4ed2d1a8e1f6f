/*
 * Provides a sliding panel: child 0 is the content and fills the layout, and child 1 sits just to
 * its right as a shadow strip. Position is the layout's horizontal scroll, where scrollX equal to
 * openOffset is closed (content scrolled off to the left) and scrollX 0 is open. Dragging scrolls
 * directly; on release a target is chosen from velocity and distance and animated with the
 * Scroller, which computeScroll advances frame by frame. open and close set menuState and notify
 * the SlideListener, and onMeasure re-applies the closed position whenever the state is closed.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.norveza.statistics.PageStatistics;

/**
 * 这是一个侧面拖拽的布局，第一个childView将会铺满布局，内容View，第二个childView则作为阴影显示，
 * 阴影长度可以自由调整
 */
public class LeftSliderLayout extends ViewGroup {

    /**
     * 布局展开
     */
    public static final int STATE_OPEN = 1;
    /**
     * 布局关闭
     */
    public static final int STATE_CLOSED = 2;

    /**
     * SCROLLING marks a touch that began while an animation was still running; DRAGGING marks a
     * mainly horizontal move past the touch slop.
     */
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;
    private static final int TOUCH_STATE_DRAGGING = 2;

    private int touchSlop; // 系统默认的最小滑动距离
    private static Context appContext;
    private static final int MAX_SCROLL_DISTANCE = 1600;
    private static final float FLING_VELOCITY_DP = 150.0f;  // 用户手指的一个大致速度，布局动画根据此快慢
    private static final float SHADOW_WIDTH_DP = 10.0f; // 阴影的宽度

    private int openOffset; // openOffset = (1600 * density + 0.5f), 布局位移需要达到的大概距离
    private int flingThreshold; // flingThreshold = (150 * density + 0.5f)
    private int shadowWidth; // shadowWidth = (10 * density + 0.5f)

    private VelocityTracker velocityTracker;
    private float lastTouchX;
    private float lastTouchY;

    private int menuState = STATE_CLOSED;

    private int touchState = TOUCH_STATE_REST;
    public Scroller scroller;

    private View contentView = null;
    private SlideListener slideListener = null;

    public LeftSliderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // 计算各种偏移的大小
    public LeftSliderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();


        // Example: at density 2, openOffset is 3200 px, flingThreshold is 300 and shadowWidth is
        // 20.
        float density = getResources().getDisplayMetrics().density;
        openOffset = (int) (MAX_SCROLL_DISTANCE * density + 0.5f);
        flingThreshold = (int) (FLING_VELOCITY_DP * density + 0.5f);
        shadowWidth = (int) (SHADOW_WIDTH_DP * density + 0.5f);
    }

    /**
     * Reports the new state to the listener, if one is set.
     */
    private void notifySlide(boolean isOpen) {
        getScrollX();
        if (slideListener != null) {
            slideListener.onSlideChanged(isOpen);
        }
    }

    /**
     * Lower bound for drag scrolling, which is the open position.
     */
    private int getMinScroll() {
        return 0;
    }

    /**
     * 开始滚动并更新布局，其实就是布局滚动到某个位置的过程中，并且更新布局UI
     *
     * @param dX 指当前布局滚动的位移，单位为像素
     */
    void animateScrollAndUpdate(int dX) {
        // The animation lasts |dX| milliseconds, so 600 px takes 600 ms. A move of at least
        // openOffset / 5 to the right is treated as closing: at density 2 the limit is 640, so
        // scrolling from 0 to 3200 sets the state to closed and notifies false. A negative dX
        // never changes the state.
        if (dX != 0) {

            scroller.startScroll(getScrollX(), 0, dX, 0,
                    Math.abs(dX));
            if (dX >= openOffset / 5) {
                menuState = STATE_CLOSED;
                notifySlide(false);
                PageStatistics.onEvent("");
            }
            invalidate();
        }
    }


    public void setSlideListener(SlideListener listener) {
        this.slideListener = listener;
    }

    public boolean isScrollFinished() {
        return scroller.isFinished();
    }

    /**
     * State and listener are updated at once, before the scroll animation finishes; scrolling by
     * openOffset - scrollX lands exactly on openOffset.
     */
    public void close() {
        menuState = STATE_CLOSED;
        animateScrollBy(openOffset - getScrollX());
        notifySlide(false);
    }

    /**
     * Unlike animateScrollAndUpdate, the duration here is fixed at 1600 ms whatever the distance.
     */
    void animateScrollBy(int x) {
        if (x != 0) {
            scroller.startScroll(getScrollX(), 0, x, 0, Math.abs(MAX_SCROLL_DISTANCE));
            invalidate();
        }
    }

    /**
     * Scrolling by -scrollX brings scrollX back to 0, the open position.
     */
    public void open() {
        menuState = STATE_OPEN;
        animateScrollBy(getScrollX() * (-1));
        notifySlide(true);
    }

    /**
     * Scroller only computes positions; each frame this moves the view and invalidates again until
     * computeScrollOffset reports the animation done.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());// 根据scroller中的动态参数，进行scroll
            postInvalidate();// 通知重绘
        }
    }

    public boolean isOpen() {
        return menuState == STATE_OPEN;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        // Once a gesture is claimed, later moves go straight to onTouchEvent.
        if ((action == MotionEvent.ACTION_MOVE) && (touchState != TOUCH_STATE_REST)) {
            return true;
        }

        final float x = ev.getX();
        final float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = x;
                lastTouchY = y;
                // A touch that arrives mid-animation is set to SCROLLING, which this method
                // reports as intercepted while onTouchEvent ignores it.
                touchState = scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touchState = TOUCH_STATE_REST;
                break;

            case MotionEvent.ACTION_MOVE:
                final int xDiff = (int) Math.abs(lastTouchX - x);
                if (xDiff > touchSlop) {
                    // A drag needs horizontal travel beyond the slop and a vertical-to-horizontal
                    // ratio under 1, meaning under 45 degrees. Example: 20 px across and 10 px
                    // down gives 0.5, which counts as a drag. The divisor cannot be 0 here,
                    // because xDiff already exceeds the slop.
                    if (Math.abs(lastTouchY - y) / Math.abs(lastTouchX - x) < 1) {
                        touchState = TOUCH_STATE_DRAGGING;
                    }
                }
                break;
            default:
                break;
        }

        return touchState != TOUCH_STATE_REST;
    }

    /**
     * 调整第一个childView 和第二个childView 的边界
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Content is placed at l,t with its measured size, and the shadow starts right after the
        // content's measured width.
        final int count = getChildCount();

        if (count > 0) {

            if (contentView != null) {
                int childWidth = contentView.getMeasuredWidth();
                int childHeight = contentView.getMeasuredHeight();
                contentView.layout(l, t, l + childWidth, t + childHeight);
            }
            if (count > 1) {
                //阴影部分
                View secondChild = getChildAt(1);
                int width;
                //获得布局参数
                LayoutParams layoutParams = secondChild.getLayoutParams();
                // A MATCH_PARENT shadow is narrowed to shadowWidth; otherwise the declared pixel
                // width is used as it is.
                if (layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT
                        && layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                    //第二个子View宽度为MATCH_PARENT时，使用shadowWidth作为宽度
                    width = shadowWidth;
                } else {
                    width = layoutParams.width;
                }
                int childHeight = secondChild.getMeasuredHeight();
                secondChild.layout(contentView.getMeasuredWidth() + l, t,
                        contentView.getMeasuredWidth() + l + width, t + childHeight);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Both dimensions must be exact sizes, or measuring throws.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            throw new java.lang.IllegalStateException(
                    "LeftSliderLayout only canmCurScreen run at EXACTLY mode!");
        }

        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            throw new java.lang.IllegalStateException(
                    "LeftSliderLayout only can run at EXACTLY mode!");
        }

        //移出第三个以后的childView
        int count = getChildCount();
        for (int i = 2; i < count; i++) {
            removeViewAt(i);
        }

        count = getChildCount();

        if (count > 0) {

            if (count > 1) {
                contentView = getChildAt(0);

                View secondChild = getChildAt(1);

                // Both children are measured with the layout's own specs, so the content fills the
                // layout.
                secondChild.measure(widthMeasureSpec, heightMeasureSpec);
            } else {
                contentView = getChildAt(0);
            }

            contentView.measure(widthMeasureSpec, heightMeasureSpec);
        }

        // Re-applying openOffset on every measure keeps a closed panel hidden after relayout; when
        // open, the scroller's current position is kept.
        if (menuState == STATE_CLOSED) {
            scrollTo(openOffset, 0);
        } else {
            scrollTo(scroller.getCurrX(), 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // No content, or a touch that started mid-animation, leaves the event unhandled.
        if (contentView == null || touchState == TOUCH_STATE_SCROLLING) {
            return false;
        }

        int scrollX = getScrollX();

        Rect touchRect = new Rect();
        contentView.getHitRect(touchRect);
        // Adding scrollX converts the touch into the scrolled content's coordinates. A touch
        // outside the content animates the panel back to scrollX 0, unless it is fully closed.
        if (!touchRect.contains((int) ev.getX() + scrollX, (int) ev.getY())) {

            if (scrollX != openOffset) {
                animateScrollAndUpdate(-scrollX);
            }

            return false;
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        final int action = ev.getAction();
        final float x = ev.getX();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastTouchX = x;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                VelocityTracker velocityTracker = this.velocityTracker;
                // Velocity is measured in pixels per openOffset milliseconds (3200 ms at density
                // 2), and flingThreshold is compared in that unit.
                velocityTracker.computeCurrentVelocity(openOffset);

                // On release, an overscroll below 0 snaps back to 0. Otherwise a rightward fling
                // opens, a leftward fling closes, and a slow release closes once scrollX has
                // reached flingThreshold. Example: threshold 300, scrollX 500 and velocity 100
                // animate by openOffset - 500 to the closed position.
                if (scrollX < 0) {
                    animateScrollAndUpdate(-scrollX);
                } else if (scrollX > 0) {
                    int velocity = (int) velocityTracker.getXVelocity();

                    if (velocity > flingThreshold) {
                        animateScrollAndUpdate(-scrollX);
                    } else if (velocity < -flingThreshold) {
                        animateScrollAndUpdate(-scrollX + openOffset);
                    } else if (scrollX >= flingThreshold) {
                        animateScrollAndUpdate(-scrollX + openOffset);
                    } else {
                        animateScrollAndUpdate(-scrollX);
                    }
                }

                if (this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }

                touchState = TOUCH_STATE_REST;
                break;

            case MotionEvent.ACTION_MOVE:
                // deltaX is positive when the finger moves left, which increases scrollX. Only the
                // lower bound is enforced. Example: lastTouchX 100, x 150 and scrollX 30 give -50,
                // clamped to -30; lastTouchX becomes 130, so the extra 20 px must be undone before
                // scrolling resumes.
                int deltaX = (int) (lastTouchX - x);

                if (scrollX + deltaX < getMinScroll()) {
                    deltaX = getMinScroll() - scrollX;
                    lastTouchX -= deltaX;
                } else if (scrollX + deltaX > getMinScroll()) {
                    lastTouchX -= deltaX;
                } else {
                    lastTouchX = x;
                }

                if (deltaX != 0) {
                    scrollBy(deltaX, 0);
                }
                break;
        }

        Log.e("mine", "mTouchState is show:" + touchState);
        return true;
    }

    /**
     * Receives true from open and false whenever the panel is set to closed.
     */
    public interface SlideListener {
        void onSlideChanged(boolean isOpen);
    }
}
