/*
 * Stacks a menu view under a content view and opens the menu by moving the content to the right,
 * either through openMenu, closeMenu and toggle or through a horizontal drag that the layout
 * intercepts. One distance from getOpenOffset is shared by scripted moves, drag clamping, the
 * slide ratio sent to UpdateListener and the half-way snap. mOpen changes only in setOpen, which
 * hides the menu on close and tells StateListener once per real change. While the content is
 * moved, a shadow drawable is painted along its left edge.
 */
package com.norveza.android.ui.slidemenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 侧边栏容器：菜单在下层靠左，内容在上层；打开菜单时内容向右移开，用户可以拖动内容打开或关闭菜单。
 */
public class SlideMenuLayout extends FrameLayout {

    public interface StateListener {
        void onMenuOpened();

        void onMenuClosed();
    }

    public interface UpdateListener {
        void onSlideStarted();

        void onSlideChanged(float slideRatio);
    }

    /**
     * Width of the shadow strip in dp; dispatchDraw multiplies it by display density, so at
     * density 2 it is 16 px.
     */
    private static final int SHADOW_WIDTH_DP = 8;

    private View mMenuView;
    private View mContentView;
    private Drawable mShadowDrawable;
    private StateListener mStateListener;
    private UpdateListener mUpdateListener;

    /**
     * Fraction of this layout's width that the content moves when open; 0 or less means the menu
     * width is used instead.
     */
    private float mContentPeekPercent;
    private boolean mCanScrollMenuToClose = true;
    private boolean mCanScrollContentToOpen = true;
    private boolean mLocked;
    private boolean mOpen;

    /**
     * Horizontal movement in pixels that a touch must pass before it becomes a drag, read once
     * from ViewConfiguration.
     */
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * Content translation at ACTION_DOWN, so a drag that starts with the menu open continues from
     * the open position rather than from 0.
     */
    private float mStartOffset;
    /**
     * Set once onInterceptTouchEvent claims a gesture; onTouchEvent moves the content only while
     * it is true.
     */
    private boolean mDragging;

    public SlideMenuLayout(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlideMenuStateListener(StateListener listener) {
        mStateListener = listener;
    }

    public void setOnSlideMenuUpdateListener(UpdateListener listener) {
        mUpdateListener = listener;
    }

    public void setShadowDrawable(Drawable drawable) {
        mShadowDrawable = drawable;
        invalidate();
    }

    public void setContentView(View view) {
        if (mContentView != null) {
            removeView(mContentView);
        }
        mContentView = view;
        // Appended after the menu, which setMenuView always inserts at index 0, so the content
        // stays on top whichever view is set first.
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenuView(View view) {
        if (mMenuView != null) {
            removeView(mMenuView);
        }
        mMenuView = view;
        // The menu is visible only when the menu is open; moveContent and the drag path make it
        // visible before moving the content.
        view.setVisibility(mOpen ? VISIBLE : INVISIBLE);
        // 菜单在内容的下层
        addView(view, 0);
    }

    /**
     * Expected as a fraction such as 0.8, because getOpenOffset multiplies the layout width by it.
     */
    public void setContentPeekSizePercent(float percent) {
        mContentPeekPercent = percent;
    }

    public void setCanScrollMenuToClose(boolean canScrollToClose) {
        mCanScrollMenuToClose = canScrollToClose;
    }

    public void setCanScrollContentToOpen(boolean canScrollToOpen) {
        mCanScrollContentToOpen = canScrollToOpen;
    }

    public void setLocked(boolean locked) {
        mLocked = locked;
    }

    public boolean isOpen() {
        return mOpen;
    }

    public void openMenu(boolean animated) {
        // Without both views it does nothing, not even a state change.
        if (mMenuView == null || mContentView == null) {
            return;
        }
        moveContent(getOpenOffset(), animated);
        // The state flips at once, so with animation the listeners hear "opened" while the content
        // is still sliding.
        setOpen(true);
    }

    /**
     * @return 菜单原来是打开的并已关闭时为true
     */
    public boolean closeMenu(boolean animated) {
        // Returns false without moving anything when the menu is already closed or no content is
        // set.
        if (!mOpen || mContentView == null) {
            return false;
        }
        moveContent(0, animated);
        setOpen(false);
        return true;
    }

    public void toggle() {
        if (mOpen) {
            closeMenu(true);
        } else {
            openMenu(true);
        }
    }

    /** 内容打开时移开的距离：有内容宽度百分比时按它算，否则为菜单的宽度。 */
    private float getOpenOffset() {
        // Example: a width of 1080 with percent 0.8 and a 700 px menu gives min(864, 700) = 700,
        // while percent 0.5 gives 540. Before the first layout the width is 0, so the menu width
        // is used.
        if (mContentPeekPercent > 0 && getWidth() > 0) {
            return Math.min(getWidth() * mContentPeekPercent, menuWidth());
        }
        return menuWidth();
    }

    private float menuWidth() {
        if (mMenuView == null) {
            return 0;
        }
        int width = mMenuView.getWidth();
        // Before layout the width is 0, so it falls back to the layout params width; MATCH_PARENT
        // and WRAP_CONTENT are negative and become 0.
        return width > 0 ? width : Math.max(mMenuView.getLayoutParams() != null
                ? mMenuView.getLayoutParams().width : 0, 0);
    }

    private void moveContent(float offset, boolean animated) {
        if (mUpdateListener != null) {
            mUpdateListener.onSlideStarted();
        }
        if (mMenuView != null) {
            // Shown before the move so that the menu is revealed as the content slides away.
            mMenuView.setVisibility(VISIBLE);
        }
        if (animated) {
            // Animated moves take 200 ms; notifySlide below reports only the target offset, not
            // the values in between.
            mContentView.animate().translationX(offset).setDuration(200).start();
        } else {
            mContentView.setTranslationX(offset);
        }
        notifySlide(offset);
    }

    private void notifySlide(float offset) {
        if (mUpdateListener != null) {
            float max = getOpenOffset();
            // The ratio runs from 0 (closed) to 1 (open); an offset of 350 with a max of 700 gives
            // 0.5. When the max is 0, it reports 0 rather than dividing by zero.
            mUpdateListener.onSlideChanged(max > 0 ? offset / max : 0);
        }
        // Redraws so that dispatchDraw moves the shadow to the new content edge.
        invalidate();
    }

    private void setOpen(boolean open) {
        // Repeated states are ignored, so listeners hear only of real changes.
        if (mOpen == open) {
            return;
        }
        mOpen = open;
        if (!open && mMenuView != null) {
            mMenuView.setVisibility(INVISIBLE);
        }
        if (mStateListener != null) {
            if (open) {
                mStateListener.onMenuOpened();
            } else {
                mStateListener.onMenuClosed();
            }
        }
    }

    private boolean canDrag() {
        // The direction flag for the current state decides: an open menu checks
        // mCanScrollMenuToClose, and a closed one checks mCanScrollContentToOpen.
        return !mLocked && mMenuView != null && mContentView != null
                && (mOpen ? mCanScrollMenuToClose : mCanScrollContentToOpen);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canDrag()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mStartOffset = mContentView.getTranslationX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                // Claims the gesture only when horizontal movement exceeds the slop, outweighs
                // vertical movement, and points the way that changes the state (left when open,
                // right when closed). With a slop of 16, moving 20 right and 5 down while closed
                // starts a drag; moving 20 right and 30 down leaves the gesture to the children.
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)
                        && (mOpen ? dx < 0 : dx > 0)) {
                    mDragging = true;
                    if (mUpdateListener != null) {
                        mUpdateListener.onSlideStarted();
                    }
                    mMenuView.setVisibility(VISIBLE);
                }
                break;
            default:
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent; until then the children
        // keep receiving it.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return super.onTouchEvent(ev);
        }
        float max = getOpenOffset();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Clamped to 0..max: starting at 700 with a max of 700, a finger moved 200 left
                // gives 500, and moving right past the start stays at 700.
                float offset = Math.max(0, Math.min(max, mStartOffset + ev.getX() - mDownX));
                mContentView.setTranslationX(offset);
                notifySlide(offset);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // 拖过一半就打开，否则关闭
                if (mContentView.getTranslationX() > max / 2) {
                    moveContent(max, true);
                    setOpen(true);
                } else {
                    moveContent(0, true);
                    setOpen(false);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children, in the strip just left of the content's edge, so the shadow
        // lies over the menu and only while the content is moved right.
        if (mShadowDrawable != null && mContentView != null && mContentView.getTranslationX() > 0) {
            int right = (int) mContentView.getTranslationX();
            int width = (int) (SHADOW_WIDTH_DP * getResources().getDisplayMetrics().density);
            mShadowDrawable.setBounds(right - width, 0, right, getHeight());
            mShadowDrawable.draw(canvas);
        }
    }
}
