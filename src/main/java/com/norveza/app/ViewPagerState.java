/*
 * Shows a row of tab titles above a pager of pages. refresh pulls the list from getViewPagerInfos,
 * removes each page's own action bar, gives it the host activity and calls its onCreate. It then
 * installs a fresh adapter and selects the initial position. select is the one place that moves
 * the front page: it unselects the old page, selects the new one, recolours the tabs and calls
 * both onPageSelected hooks, and swipes and tab taps both reach it through the pager's page-change
 * listener. Resume goes only to the front page, pause to every resumed page, destroy to all of
 * them. Tab bar height, margins and padding are read only when those views are built.
 */
package com.norveza.app;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.activity.ActionBarState;
import com.norveza.android.app.ActionBarInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * A page whose content is a row of tabs over a pager of pages (states): a subclass lists them in
 * {@link #getViewPagerInfos}. The page in front is selected, the others unselected.
 */
public abstract class ViewPagerState extends ActionBarState {

    /** A tab: its key, its title and the page it shows. */
    public static class ViewPagerInfo {
        private final String key;
        private final String title;
        private final BaseState state;
        /** The unread count shown beside the title; 0 shows none. */
        private int number;

        public ViewPagerInfo(String title, BaseState state) {
            // The key defaults to the title.
            this(title, title, state);
        }

        public ViewPagerInfo(String key, String title, BaseState state) {
            this.key = key;
            this.title = title;
            this.state = state;
        }

        public String getKey() {
            return key;
        }

        public String getTitle() {
            return title;
        }

        public BaseState getState() {
            return state;
        }

        public void setNumber(int number) {
            this.number = number;
        }
    }

    private static final int TAB_SELECTED_COLOR = Color.parseColor("#1E9E6E");
    private static final int TAB_COLOR = Color.parseColor("#666666");

    private final List<ViewPagerInfo> mInfos = new ArrayList<ViewPagerInfo>();
    private LinearLayout mTabBar;
    private ScrollControlViewPager mViewPager;
    private int mInitPosition;
    /**
     * -1 means no page is selected; since no valid position equals it, the first select always
     * goes through.
     */
    private int mCurrent = -1;
    private boolean mFullScreen = true;
    private boolean mTabTextColorAutoSkin;
    private int mTabBarHeight;
    private int mTabBarTopMargin;
    private int mTabBarBottomMargin;
    private int mTabPaddingLeft;
    private int mTabPaddingRight;
    private boolean mScrollable = true;

    public abstract List<ViewPagerInfo> getViewPagerInfos();

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        mTabBar = new LinearLayout(getContext());
        mTabBar.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                mTabBarHeight > 0 ? mTabBarHeight : ViewGroup.LayoutParams.WRAP_CONTENT);
        barParams.setMargins(0, mTabBarTopMargin, 0, mTabBarBottomMargin);
        content.addView(mTabBar, barParams);
        mViewPager = new ScrollControlViewPager(getContext());
        // Copies the stored flag, so a setPagerScrollable call made before the views exist still
        // applies.
        mViewPager.scrollable = mScrollable;
        // ViewPager needs an id of its own to save and restore its state; generateViewId gives one
        // that does not clash with other views.
        mViewPager.setId(View.generateViewId());
        content.addView(mViewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Both swipes and tab taps arrive here once the pager has turned.
                select(position);
            }
        });
        // refresh needs mViewPager, so it runs only after the pager is built; calls made earlier
        // return at once.
        refresh();
        return content;
    }

    /** Reads the pages again and shows the initial one. */
    public void refresh() {
        if (mViewPager == null) {
            return;
        }
        if (mCurrent >= 0 && mCurrent < mInfos.size()) {
            // The old front page is unselected before the list is replaced; otherwise it would
            // stay selected with nothing left to unselect it.
            mInfos.get(mCurrent).getState().onUnSelected();
        }
        mInfos.clear();
        List<ViewPagerInfo> infos = getViewPagerInfos();
        if (infos != null) {
            mInfos.addAll(infos);
        }
        for (ViewPagerInfo info : mInfos) {
            // A page stands under the host's bar, with none of its own.
            info.getState().setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
            info.getState().setActivity(getActivity());
            // Each refresh calls onCreate, with no saved state, on every page in the new list.
            info.getState().onCreate(null, null);
        }
        // Reset so that select below is not skipped when the initial position equals the old
        // index.
        mCurrent = -1;
        // A new adapter starts with an empty view cache, so each page builds its view again
        // through createView.
        mViewPager.setAdapter(new StatePagerAdapter());
        refreshTabBar();
        if (!mInfos.isEmpty()) {
            // Clamps the initial position into range: with 3 pages, 5 becomes 2 and -1 becomes 0.
            int position = Math.min(Math.max(mInitPosition, 0), mInfos.size() - 1);
            mViewPager.setCurrentItem(position, false);
            // Selecting explicitly covers the case where the pager reports no page change; if it
            // did report one, select's equality check makes this call do nothing.
            select(position);
        }
    }

    /** Builds the row of tab titles again. */
    public void refreshTabBar() {
        if (mTabBar == null) {
            return;
        }
        mTabBar.removeAllViews();
        for (int i = 0; i < mInfos.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            ViewPagerInfo info = mInfos.get(i);
            // A positive count follows the title, e.g. title "Chat" with 3 shows "Chat 3".
            tab.setText(info.number > 0 ? info.getTitle() + " " + info.number : info.getTitle());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(mTabPaddingLeft, 0, mTabPaddingRight, 0);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabItemClicked(position);
                    // The pager's page-change listener then calls select; tapping the tab already
                    // in front selects nothing new.
                    mViewPager.setCurrentItem(position);
                }
            });
            // Zero width with equal weight gives every tab the same share of the row.
            mTabBar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        updateTabColors();
    }

    private void updateTabColors() {
        for (int i = 0; i < mTabBar.getChildCount(); i++) {
            ((TextView) mTabBar.getChildAt(i)).setTextColor(i == mCurrent ? TAB_SELECTED_COLOR : TAB_COLOR);
        }
    }

    private void select(int position) {
        // Repeats of the current position and indexes outside the list are ignored.
        if (position == mCurrent || position < 0 || position >= mInfos.size()) {
            return;
        }
        if (mCurrent >= 0 && mCurrent < mInfos.size()) {
            mInfos.get(mCurrent).getState().onUnSelected();
        }
        mCurrent = position;
        ViewPagerInfo info = mInfos.get(position);
        info.getState().onSelected();
        if (mTabBar != null) {
            updateTabColors();
        }
        // Two hooks, one given the index and one given the tab's info, both called after the new
        // page is selected.
        onPageSelected(position);
        onPageSelected(info);
    }

    protected void onPageSelected(int position) {
    }

    /** A tap on a tab's title, before the pager turns to it. */
    protected void onTabItemClicked(int position) {
    }

    public void setCurrentTab(int position) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(position);
        }
    }

    protected void onPageSelected(ViewPagerInfo currentPagerInfo) {
    }

    /** The index of the page in front, or -1. */
    public int getTabIndex() {
        return mCurrent;
    }

    /** The page in front when it is a tab, else null. */
    public BaseTabState getCurrentPageState() {
        // Covers -1 as well as an index that a shorter list has left out of range.
        if (mCurrent < 0 || mCurrent >= mInfos.size()) {
            return null;
        }
        BaseState state = mInfos.get(mCurrent).getState();
        // A page of any other kind gives null.
        return state instanceof BaseTabState ? (BaseTabState) state : null;
    }

    public void setInitSelectedPosition(int position) {
        // Read only by refresh, so it must be set before refresh runs.
        mInitPosition = position;
    }

    public void setContentViewFullScreen(boolean fullScreen) {
        mFullScreen = fullScreen;
    }

    public void setTabTextColorAutoSkin(boolean autoSkin) {
        mTabTextColorAutoSkin = autoSkin;
    }

    public void setTabBarHeight(int height) {
        mTabBarHeight = height;
    }

    public void setPagerTabBarMargin(int topMargin, int bottomMargin) {
        mTabBarTopMargin = topMargin;
        mTabBarBottomMargin = bottomMargin;
    }

    public void setPagerTabPadding(int left, int right) {
        mTabPaddingLeft = left;
        mTabPaddingRight = right;
    }

    public void setIndicatorPadding(int left, int right) {
        // Same as setPagerTabPadding: it sets the tabs' padding.
        setPagerTabPadding(left, right);
    }

    public void setPagerScrollable(boolean scrollable) {
        mScrollable = scrollable;
        if (mViewPager != null) {
            mViewPager.scrollable = scrollable;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseState current = mCurrent >= 0 && mCurrent < mInfos.size() ? mInfos.get(mCurrent).getState() : null;
        // Only the front page is resumed, and only if it has been created and is not resumed
        // already.
        if (current != null && current.isCreated() && !current.isResumed()) {
            current.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every resumed page is paused, not just the front one, because select does not pause a
        // page it moves away from.
        for (ViewPagerInfo info : mInfos) {
            if (info.getState().isResumed()) {
                info.getState().onPause();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The pages are destroyed first, then this page itself.
        for (ViewPagerInfo info : mInfos) {
            info.getState().onDestroy();
        }
        super.onDestroy();
    }

    /** The pages' views, each made once by its state. */
    private class StatePagerAdapter extends PagerAdapter {

        /**
         * Views cached by position; gaps are null until a page's view is first made.
         */
        private final List<View> mViews = new ArrayList<View>();

        @Override
        public int getCount() {
            return mInfos.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pads with nulls so that set() at this position is in range.
            while (mViews.size() <= position) {
                mViews.add(null);
            }
            View view = mViews.get(position);
            if (view == null) {
                view = mInfos.get(position).getState().createView(container, null);
                mViews.set(position, view);
            }
            // A cached view may still be attached; adding a view that already has a parent throws.
            if (view.getParent() == null) {
                container.addView(view);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view leaves the pager but stays cached, so returning to the page reuses it
            // instead of calling createView again.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page's key.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mInfos.get(position).getTitle();
        }
    }

    /** A pager whose swiping can be switched off. */
    private static class ScrollControlViewPager extends ViewPager {
        boolean scrollable = true;

        ScrollControlViewPager(android.content.Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // When not scrollable, touches are neither intercepted nor handled, so swipes do not
            // turn pages, while setCurrentItem still does.
            return scrollable && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return scrollable && super.onTouchEvent(ev);
        }
    }
}
