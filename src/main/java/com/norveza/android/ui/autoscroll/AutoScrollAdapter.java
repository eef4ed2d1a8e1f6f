/*
 * Holds the list an AutoScrollView shows and makes the view for each item. setData swaps the list,
 * turning null into an empty list, and once attach has linked a view it makes that view rebind
 * from the first item.
 */
package com.norveza.android.ui.autoscroll;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of an {@link AutoScrollView} and the row view of each.
 */
public abstract class AutoScrollAdapter<T> {

    private List<T> mData = new ArrayList<T>();
    private AutoScrollView mView;

    public abstract View getView(View convertView, int position, ViewGroup parent);

    public void setData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        if (mView != null) {
            mView.onDataChanged();
        }
    }

    public int getCount() {
        return mData.size();
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    void attach(AutoScrollView view) {
        mView = view;
    }
}
