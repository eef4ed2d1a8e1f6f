/*
 * Binds ActionItems to BookActionView rows. A convertView is reused only when it already is a
 * BookActionView, and otherwise a new view is built. findItemById scans the list in order and
 * matches the id set on each item, not its position.
 */
package com.norveza.writer.read;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.android.ui.BaseListAdapter;

/**
 * 阅读页底部动作栏（赞、反对、收藏、打赏、帮助）的适配器，每项一个 {@link BookActionView}。
 */
public class ActionItemAdapter extends BaseListAdapter<ActionItem> {

    private final Context mContext;

    public ActionItemAdapter(Context context) {
        mContext = context;
    }

    /** The item with this id, or null when the bar has none. */
    public ActionItem findItemById(int id) {
        for (ActionItem item : getList()) {
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookActionView view = convertView instanceof BookActionView
                ? (BookActionView) convertView : new BookActionView(mContext);
        view.setData(getItem(position));
        return view;
    }
}
