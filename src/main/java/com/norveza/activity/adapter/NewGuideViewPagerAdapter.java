/*
 * Shows a caller-supplied list of views as pager pages. Each page's key object is the view itself,
 * which isViewFromObject matches by identity, and setViews swaps the list and tells the pager to
 * rebuild.
 */
package com.norveza.activity.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

/**
 * 新手引导页Adapter
 */
public class NewGuideViewPagerAdapter extends PagerAdapter {

	private ArrayList<View> views;

	public NewGuideViewPagerAdapter(ArrayList<View> views) {
		this.views = views;
	}

	public void setViews(ArrayList<View> views) {
		// The old list is cleared before it is replaced, unless the caller passes the same list
		// instance.
		if (this.views != null && this.views != views) {
			if (this.views.size() > 0)
				this.views.clear();
		}
		this.views = views;
		notifyDataSetChanged();
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}

	@Override
	public int getCount() {
		// A null list yields zero pages instead of failing.
		return views != null ? views.size() : 0;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position), 0);
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
