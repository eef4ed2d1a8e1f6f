/*
 * Serves a fixed, caller-supplied list of views to a ViewPager, one page per list entry, adding
 * and removing each view from the container as the pager asks.
 */
package com.norveza.y4.audio.view.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class VoicePagerAdapter<T extends View> extends PagerAdapter {

    private List<T> views;

    public VoicePagerAdapter(List<T> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * The page object returned here is the view itself, which is why isViewFromObject compares by
     * identity.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }
}
