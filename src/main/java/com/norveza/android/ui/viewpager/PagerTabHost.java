/*
 * Stacks a fixed-height tab bar above a ViewPager and keeps the two in step. Tabs are PagerTabItem
 * records in mTabs; notifyTabsChanged rebuilds one TextView per item and colors the one at
 * mSelected. A tap moves the pager, and the pager's page-selected callback calls selectTab, which
 * redraws the bar and forwards the event to TabChangeListener. addTab only stores the item, so the
 * bar shows it only after the next selectTab, setAdapter or notifyTabsChanged.
 */
package com.norveza.android.ui.viewpager;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A row of tabs over a view pager: tapping a tab or swiping changes the page. */
public class PagerTabHost extends LinearLayout {

    public interface TabChangeListener {
        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);

        void onTabClicked(int position);
    }

    /** The row of tab titles. */
    public class PagerTabBar extends LinearLayout {

        PagerTabBar(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
        }

        /**
         * Clears the shared item list as well as the views, so tabs must be added again before a
         * redraw shows any.
         */
        public void removeAllTabs() {
            mTabs.clear();
            removeAllViews();
        }
    }

    /**
     * Text color of the selected tab; all other tabs are dark gray.
     */
    private static final int COLOR_SELECTED = 0xFF1E88E5;

    private final List<PagerTabItem> mTabs = new ArrayList<PagerTabItem>();

    private final PagerTabBar mTabBar;

    private final ViewPager mViewPager;

    private TabChangeListener mListener;

    private int mSelected;

    public PagerTabHost(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mTabBar = new PagerTabBar(context);
        // 44 dp in pixels, for example 88 px at density 2.
        int height = (int) (44 * context.getResources().getDisplayMetrics().density);
        addView(mTabBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        mViewPager = new ViewPager(context);
        // A view id lets the pager's state be saved and restored; generateViewId gives one that is
        // not already in use.
        mViewPager.setId(View.generateViewId());
        // A height of 0 with weight 1 makes the pager fill whatever space the tab bar leaves.
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Runs for swipes and taps alike, because a tap reaches the pager through
                // setCurrentItem.
                selectTab(position);
                if (mListener != null) {
                    mListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mListener != null) {
                    mListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public PagerTabBar getPagerTabBar() {
        return mTabBar;
    }

    public void addTab(PagerTabItem tab) {
        mTabs.add(tab);
    }

    /** Marks the tab as the selected one (the pager follows in setAdapter or on a tap). */
    public void selectTab(int position) {
        mSelected = position;
        notifyTabsChanged();
    }

    /** Draws the tabs again from their items (titles, dots, selection). */
    public void notifyTabsChanged() {
        mTabBar.removeAllViews();
        for (int i = 0; i < mTabs.size(); i++) {
            // Copied into a final local so that each click listener keeps its own index.
            final int position = i;
            PagerTabItem tab = mTabs.get(i);
            TextView view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            // A dot is shown by appending a space and a bullet to the title.
            view.setText(tab.isShowDot() ? tab.getTitle() + " \u2022" : tab.getTitle());
            view.setTextColor(i == mSelected ? COLOR_SELECTED : Color.DKGRAY);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onTabClicked(position);
                    }
                    // The listener hears the tap before the pager is moved.
                    mViewPager.setCurrentItem(position);
                }
            });
            // Equal weights split the bar evenly among the tabs.
            mTabBar.addView(view, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
    }

    public void setAdapter(PagerAdapter adapter, int position) {
        mViewPager.setAdapter(adapter);
        // Jumps without animation; selectTab is then called directly, so the bar shows the
        // position whether or not the pager reports a change.
        mViewPager.setCurrentItem(position, false);
        selectTab(position);
    }

    public void setTabChangeListener(TabChangeListener listener) {
        mListener = listener;
    }

    public int getCurrentItem() {
        return mViewPager.getCurrentItem();
    }
}
