package com.norveza.msgcenter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Backing list for message lists. It is never null, since replaceAll and appendAll copy into it.
 */
public abstract class MsgAdapter<T extends MsgItem> extends BaseAdapter {

    protected List<T> items = new ArrayList<>();

    private String cacheKey;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public T getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the list is replaced or prepended to.
        return position;
    }

    /**
     * A null argument still clears the list and notifies, leaving the adapter empty.
     */
    public final void replaceAll(List<T> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * A null argument changes nothing and sends no notification.
     */
    public final void appendAll(List<T> items) {
        if (items != null) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Notifies even when a null item is ignored.
     */
    public final void addItem(T item) {
        if (item != null) {
            this.items.add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy.
     */
    public final List<T> getItems() {
        return items;
    }

    public void setCacheKey(String key) {
        this.cacheKey = key;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    /**
     * Returns "" for an empty list or a null first item; getLastMessageId does the same for the
     * last item.
     */
    public String getFirstMessageId() {
        List<T> items = getItems();

        if (items != null && !items.isEmpty()) {
            T item = items.get(0);
            if (item != null) {
                return item.getMessageId();
            }
        }
        return "";
    }

    public String getLastMessageId() {
        List<T> items = getItems();

        if (items != null && !items.isEmpty()) {
            T item = items.get(items.size() - 1);

            if (item != null) {
                return item.getMessageId();
            }
        }
        return "";
    }
}
