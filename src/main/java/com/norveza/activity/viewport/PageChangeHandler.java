/*
 * Relays a ViewPager's page events to MyViewPager's own listener, reading that pager's fields
 * directly. Only onPageSelected changes anything: it stores the new position in pageIndex before
 * the listener hears of it, so the listener already sees the new index.
 */
package com.norveza.activity.viewport;

import android.support.v4.view.ViewPager;

/**
 * Keeps MyViewPager's page index and hands the inner pager's page events to its listener.
 */
class PageChangeHandler implements ViewPager.OnPageChangeListener {

    private final MyViewPager mPager;

    PageChangeHandler(MyViewPager pager) {
        mPager = pager;
    }

    @Override
    public void onPageSelected(int position) {
        mPager.pageIndex = position;
        if (mPager.listener != null) {
            mPager.listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Scrolling and state changes leave pageIndex untouched; a null listener drops the event.
        if (mPager.listener != null) {
            mPager.listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mPager.listener != null) {
            mPager.listener.onPageScrollStateChanged(state);
        }
    }
}
