/*
 * List adapter that keeps DebugItem rows in insertion order and draws each one as a DebugItemView
 * 50dp tall. Rows come in through add or addAll. getView reuses a given convertView and binds the
 * row's text, desc, toggleable and checked fields to it. DebugItem is a mutable holder whose
 * fields callers change directly before asking the list to refresh.
 */
package com.norveza.developer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 调试项列表适配器
 */
class DebugItemAdapter extends BaseAdapter {
    private List<DebugItem> items = new ArrayList<>();
    private final Context mContext;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    DebugItemAdapter(Context context) {
        mContext = context;
    }

    public void add(DebugItem item) {
        items.add(item);
    }


    public void addAll(List<DebugItem> items) {
        this.items.addAll(items);
    }


    @Override
    public int getCount() {
        return items.size();
    }

    public DebugItem getItemAt(int position) {
        // Out-of-range positions return null instead of throwing, and getView then leaves the view
        // unbound.
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DebugItem item = getItemAt(position);
        View view = convertView;

        // New views get full width and a height of 50dp converted to pixels. A recycled
        // convertView is cast to DebugItemView when it is bound.
        if (view == null) {
            view = new DebugItemView(mContext);
            final AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, CommonUtils.dip2px(mContext, 50.0F));
            view.setLayoutParams(params);
        }
        if (item != null) {
            ((DebugItemView) view).bind(item.toString(), item.desc, item.toggleable, item.checked);
        }
        return view;
    }

    static class DebugItem {
        String id;
        String title;
        String desc;
        String content;
        boolean checked;
        boolean toggleable;

        DebugItem(String title, String content) {
            this.title = title;
            this.content = content;
        }

        DebugItem(String title, String content, String id) {
            this.title = title;
            this.content = content;
            this.id = id;
        }

        /**
         * Only this constructor sets desc, toggleable and checked.
         */
        DebugItem(String title, String content, String desc, String id, boolean toggleable, boolean checked) {
            this.title = title;
            this.content = content;
            this.desc = desc;
            this.toggleable = toggleable;
            this.checked = checked;
            this.id = id;
        }

        @Override
        public String toString() {
            // Joins title and content with a full-width colon and treats a null title as empty.
            // For example, title "A" with content "B" gives "A：B", and a null content gives just
            // "A".
            return StringUtil.nullToDefault(title, "") + ((content == null) ? "" : "：" + content);
        }
    }
}
