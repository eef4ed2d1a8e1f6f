/*
 * Contract for a page indicator tied to a ViewPager: it receives the pager's page-change events,
 * can start at a given position, and accepts one separate page-change listener.
 */
package com.norveza.common;

import android.support.v4.view.ViewPager;

/**
 * 滑动页面的指示器
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void notifyDataSetChanged();

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
