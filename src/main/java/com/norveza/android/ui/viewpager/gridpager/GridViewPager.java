/*
 * Splits a list into pages of eight items (four columns, so two rows) and shows each page as a
 * GridView inside a ViewPager, with a row of dots below. setData installs a new PageAdapter, which
 * builds a grid per page on demand, takes its adapter from IGridAdapterCreator and hands it a copy
 * of that page's slice. The dots are rebuilt whenever the data, the dot drawables or the selected
 * page change. setAdapterCreator must be called before pages are instantiated, because each page
 * calls the creator.
 */
package com.norveza.android.ui.viewpager.gridpager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norveza.android.ui.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Items in pages of a grid (two rows of four), swiped sideways, with a row of dots that marks the
 * page shown. Each page's adapter comes from the creator and gets that page's items.
 */
public class GridViewPager<T, A extends BaseListAdapter<T>> extends LinearLayout {

    private static final int COLUMNS = 4;
    private static final int PAGE_SIZE = COLUMNS * 2;

    private final ViewPager mPager;
    private final LinearLayout mIndicator;
    /**
     * Never null, because setData substitutes an empty list.
     */
    private List<T> mData = new ArrayList<T>();
    private IGridAdapterCreator mCreator;
    private AdapterView.OnItemClickListener mItemClickListener;
    private ViewPager.OnPageChangeListener mPageChangeListener;
    private Drawable mSelectedDot;
    private Drawable mNormalDot;

    public GridViewPager(Context context) {
        this(context, null);
    }

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        mIndicator = new LinearLayout(context);
        mIndicator.setGravity(Gravity.CENTER);
        addView(mIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
    }

    public void setAdapterCreator(IGridAdapterCreator creator, AdapterView.OnItemClickListener listener) {
        mCreator = creator;
        mItemClickListener = listener;
    }

    public void setPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (mPageChangeListener != null) {
            mPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mPageChangeListener = listener;
        // The previous outside listener is removed first, so only one is attached; the internal
        // indicator listener is separate and stays.
        mPager.addOnPageChangeListener(listener);
    }

    public void setIndicatorDrawables(Drawable selected, Drawable normal) {
        mSelectedDot = selected;
        mNormalDot = normal;
        updateIndicator();
    }

    public void setData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        // A fresh adapter each time, so the pager drops the old pages and rebuilds them from the
        // new list.
        mPager.setAdapter(new PageAdapter());
        updateIndicator();
    }

    public void setCurrentPage(int page) {
        mPager.setCurrentItem(page, false);
    }

    private int getPageCount() {
        // Ceiling division: 0 items give 0 pages, 8 give 1, 9 give 2, and 17 give 3.
        return (mData.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    private void updateIndicator() {
        mIndicator.removeAllViews();
        int count = getPageCount();
        // No dots are shown for zero or one page.
        if (count < 2) {
            return;
        }
        // Each dot is 6 dp, with half that as margin on every side; at density 2 that is 12 px
        // dots with 6 px margins.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            // Compared with the pager's current item, so the highlighted dot follows page
            // selection.
            dot.setImageDrawable(i == mPager.getCurrentItem() ? mSelectedDot : mNormalDot);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, size / 2, size / 2, size / 2);
            mIndicator.addView(dot, params);
        }
    }

    private class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return getPageCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, int position) {
            GridView grid = new GridView(getContext());
            grid.setNumColumns(COLUMNS);
            // The unchecked cast throws ClassCastException here if the creator returns something
            // other than a BaseListAdapter.
            A adapter = (A) mCreator.createPageAdapter(getContext(), position);
            // The last page may be partial: with 10 items, page 1 covers indices 8 up to 10, which
            // is two items.
            int end = Math.min(mData.size(), (position + 1) * PAGE_SIZE);
            // Copied, so the page adapter does not hold a sublist view backed by mData.
            adapter.setData(new ArrayList<T>(mData.subList(position * PAGE_SIZE, end)));
            grid.setAdapter(adapter);
            grid.setOnItemClickListener(mItemClickListener);
            container.addView(grid);
            return grid;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Grids are dropped, not reused; a page shown again gets a new grid and a new adapter.
            container.removeView((View) object);
        }
    }
}
