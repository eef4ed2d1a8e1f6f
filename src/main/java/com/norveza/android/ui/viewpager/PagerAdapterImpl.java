/*
 * Adapts PagerAdapter to pages that are views. instantiateItem asks the subclass for a view,
 * attaches it to the pager and returns the view itself as the page key, so isViewFromObject is an
 * identity check. destroyItem detaches the view before handing it back to destroyView.
 */
package com.norveza.android.ui.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/** A pager adapter whose pages are plain views, made and dropped by the subclass. */
public abstract class PagerAdapterImpl extends PagerAdapter {

    protected abstract View createView(ViewGroup container, int position);

    protected abstract void destroyView(View view, int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createView(container, position);
        // A subclass may return a view that is still attached elsewhere; detaching it first avoids
        // the IllegalStateException that addView throws for a view that already has a parent.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        destroyView(view, position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
