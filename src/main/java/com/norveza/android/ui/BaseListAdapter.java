package com.norveza.android.ui;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter over a list of items, which subclasses turn into views.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected List<T> mList = new ArrayList<T>();

    public List<T> getItems() {
        return mList;
    }

    /** Shows this list instead of the current one; later changes to it show on refresh. */
    public void setItems(List<T> items) {
        mList = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    public List<T> getList() {
        return mList;
    }

    public void setList(List<T> items) {
        setItems(items);
    }

    /** Adds the items after the shown ones. */
    public void addList(List<T> items) {
        insertItems(mList.size(), items);
    }

    public void setData(List<T> items) {
        setItems(items);
    }

    public void insertItems(int position, List<T> items) {
        if (items != null) {
            mList.addAll(Math.max(0, Math.min(position, mList.size())), items);
            notifyDataSetChanged();
        }
    }

    public void removeItems(List<T> items) {
        if (items != null) {
            mList.removeAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return position >= 0 && position < mList.size() ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
