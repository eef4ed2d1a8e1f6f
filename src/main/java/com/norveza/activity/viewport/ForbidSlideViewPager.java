/*
 * Turns off finger swiping in a ViewPager while forbidSlide is true, which is the default, by
 * refusing both touch interception and touch handling. Pages then change only through
 * setCurrentItem, which, like scrollTo, simply passes through to ViewPager.
 */
package com.norveza.activity.viewport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ForbidSlideViewPager extends ViewPager {

	private boolean forbidSlide = true;

	public ForbidSlideViewPager(Context context) {
		super(context);
	}

	public ForbidSlideViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setForbidSlide(boolean flag) {
		forbidSlide = flag;
	}
	@Override
	public void scrollTo(int x, int y) {
	   super.scrollTo(x, y);
	}
	
	@Override
	public void setCurrentItem(int item) {
	    super.setCurrentItem(item);
	}
    @Override
	public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item,smoothScroll);
    }

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false leaves the touch to the page's children, so the pager never starts a
		// drag.
		if (forbidSlide) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (forbidSlide) {
			return false;
		}
		return super.onTouchEvent(ev);
	}
}
