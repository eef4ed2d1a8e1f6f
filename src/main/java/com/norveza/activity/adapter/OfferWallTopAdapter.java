/*
 * Supplies two fragment pages, hot apps and good games, to a ViewPager. It keeps a
 * position-indexed record of the fragment in use so refreshFragment can call onEmpty on the right
 * page. getItem caches newly built pages, and instantiateItem replaces the record with whatever
 * instance the pager actually attaches.
 */
package com.norveza.activity.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.norveza.activity.FragmentActivityBase;
import com.norveza.activity.Fragments.FragmentBase;
import com.norveza.activity.Fragments.OfferWallGoodGameFragment;
import com.norveza.activity.Fragments.OfferWallHotAppFragment;

public class OfferWallTopAdapter extends FragmentPagerAdapter {

	private SparseArray<android.support.v4.app.Fragment> fragments = new SparseArray<android.support.v4.app.Fragment>();

	public OfferWallTopAdapter(FragmentManager fm, FragmentActivityBase c) {
		super(fm);
	}

	/**
	 * Only indexes 0 and 1 produce a page; any other value returns null, matching the count of
	 * two.
	 */
	private Fragment createFragment(int i) {
		FragmentBase fragment = null;
		switch (i) {
		case 0:
			fragment = new OfferWallHotAppFragment();
			break;
		case 1:
			fragment = new OfferWallGoodGameFragment();
			break;

		default:
			break;
		}
		return fragment;
	}

	/**
	 * Silently skips when the page has not been built yet or the recorded fragment is not the
	 * expected type for that index.
	 */
	public void refreshFragment(int index) {
		android.support.v4.app.Fragment fragment = fragments.get(index);
		switch (index) {
		case 0:
			if (fragment != null && fragment instanceof OfferWallHotAppFragment) {
				((OfferWallHotAppFragment) fragment).onEmpty();
			}
			break;
		case 1:
			if (fragment != null && fragment instanceof OfferWallGoodGameFragment) {
				((OfferWallGoodGameFragment) fragment).onEmpty();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public int getCount() {
		return 2;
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
			// Yields the fragment the FragmentManager already holds for this position, or falls
			// back to getItem.
			fragment = (android.support.v4.app.Fragment) super.instantiateItem(
					container, position);
		} catch (Exception e) {
		}
		if (fragment == null) {
			fragment = createFragment(position);
		}
		// Recorded after creation so a restored instance replaces any stale one getItem may have
		// cached.
		fragments.put(position, fragment);
		return fragment;
	}
}
