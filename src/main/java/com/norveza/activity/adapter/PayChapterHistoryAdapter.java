/*
 * Uses the platform two-line list row: text1 holds the chapter name, and text2 the price and time
 * joined by two spaces. The inflater is made once from the context, and the item list lives in
 * BaseListAdapter, whose getItem returns the typed item.
 */
package com.norveza.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norveza.android.ui.BaseListAdapter;
import com.norveza.data.model.PayChapterHistoryItem;

/** The rows of a book's chapter-purchase history: chapter name, then price and time. */
public class PayChapterHistoryAdapter extends BaseListAdapter<PayChapterHistoryItem> {
    private final LayoutInflater mInflater;

    public PayChapterHistoryAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no view to recycle; both lines are rewritten on every bind.
        if (convertView == null) {
            convertView = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        PayChapterHistoryItem item = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getChapterName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(item.getPrice() + "  " + item.getTime());
        return convertView;
    }
}
