package com.norveza.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveza.data.model.PayChapterHistoryItem;

import java.util.ArrayList;
import java.util.List;

/** The rows of a book's chapter-purchase history: chapter name, then price and time. */
public class PayChapterHistoryAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private List<PayChapterHistoryItem> mItems = new ArrayList<PayChapterHistoryItem>();

    public PayChapterHistoryAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setList(List<PayChapterHistoryItem> items) {
        mItems = items == null ? new ArrayList<PayChapterHistoryItem>() : items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        PayChapterHistoryItem item = mItems.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getChapterName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(item.getPrice() + "  " + item.getTime());
        return convertView;
    }
}
