package com.norveza.android.ui.viewpager.gridpager;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * Makes the adapter of one page of a {@link GridViewPager}.
 */
public interface IGridAdapterCreator {

    BaseAdapter createPageAdapter(Context context, int position);
}
