/*
 * Supplies four fixed fragment pages to a ViewPager. It also keeps its own record of the fragment
 * at each position so the host can reach a page by index. Both getItem and instantiateItem write
 * to that record, and refreshFragment reads it to call onEmpty on the matching page type.
 */
package com.norveza.activity.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.norveza.activity.FragmentActivityBase;
import com.norveza.activity.Fragments.BookSearchAllFragment;
import com.norveza.activity.Fragments.BookSearchManFragment;
import com.norveza.activity.Fragments.BookSearchRankFragment;
import com.norveza.activity.Fragments.BookSearchWomanFragment;
import com.norveza.activity.Fragments.FragmentBase;

public class BookSearchParentAdapter extends FragmentPagerAdapter {

	/**
	 * Filled only by getItem and instantiateItem, so refreshFragment finds nothing at a position
	 * until the pager has built it.
	 */
	private SparseArray<android.support.v4.app.Fragment> fragments = new SparseArray<android.support.v4.app.Fragment>();

	public BookSearchParentAdapter(FragmentManager fm, FragmentActivityBase c) {
		super(fm);
	}

	/**
	 * Positions 0 to 3 map to the rank, man, woman and all pages; any other index yields null, so
	 * this must stay in step with getCount.
	 */
	private Fragment createFragment(int i) {
		FragmentBase fragment = null;
		switch (i) {
		case 0:
			fragment = new BookSearchRankFragment();
			break;
		case 1:
			fragment = new BookSearchManFragment();
			break;
		case 2:
			fragment = new BookSearchWomanFragment();
			break;
		case 3:
			fragment = new BookSearchAllFragment();
			break;

		default:
			break;
		}
		return fragment;
	}

	/**
	 * Does nothing when no fragment is recorded at index, when the recorded one is not the type
	 * that slot expects, or when index is outside 0 to 3.
	 */
	public void refreshFragment(int index) {
		android.support.v4.app.Fragment fragment = fragments.get(index);
		switch (index) {
		case 0:
			if (fragment != null && fragment instanceof BookSearchRankFragment) {
				((BookSearchRankFragment) fragment).onEmpty();
			}
			break;
		case 1:
			if (fragment != null && fragment instanceof BookSearchManFragment) {
				((BookSearchManFragment) fragment).onEmpty();
			}
			break;
		case 2:
			if (fragment != null && fragment instanceof BookSearchWomanFragment) {
				((BookSearchWomanFragment) fragment).onEmpty();
			}
			break;
		case 3:
			if (fragment != null && fragment instanceof BookSearchAllFragment) {
				((BookSearchAllFragment) fragment).onEmpty();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public int getCount() {
		return 4;
	}

	@Override
	public Fragment getItem(int position) {
		if (fragments.get(position) == null)
			fragments.put(position, createFragment(position));
		return fragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return null;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		android.support.v4.app.Fragment fragment = null;
		try {
			// The superclass returns the fragment the FragmentManager already holds for this
			// position, such as one restored after recreation, and otherwise falls back to
			// getItem.
			fragment = (android.support.v4.app.Fragment) super.instantiateItem(
					container, position);
		} catch (Exception e) {
		}
		if (fragment == null) {
			fragment = createFragment(position);
		}
		// Overwrites the record so it points at the instance the pager actually shows, which after
		// a restore is not the one getItem cached.
		fragments.put(position, fragment);
		return fragment;
	}
}
