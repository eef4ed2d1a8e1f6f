/*
 * A Gallery meant to sit inside a ViewPager. It asks the pager not to intercept its touches, and
 * each fling moves exactly one item by replaying a D-pad key.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class BookSearchGallery extends Gallery{

	private ViewPager viewPager;
	
	public BookSearchGallery(Context context) {
		super(context);
	}
	
	public BookSearchGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	public ViewPager getViewPager() {
		return viewPager;
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// setViewPager must be called before any touch arrives, since it is dereferenced here on
		// every event. It keeps horizontal drags within the gallery instead of paging the pager.
		viewPager.requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A finger moving right selects the previous item and moving left the next, one item per
		// fling instead of a momentum scroll.
		if(e2.getX()>e1.getX()){
			super.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);//由左向右滑动
        }else{
            super.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);//由右向左滑动
        }
        return false;
	}

}
