package com.norveza.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norveza.android.ui.BaseListAdapter;
import com.norveza.controllerpad.R;
import com.norveza.database.model.BookInfo;

/** A ranking list of the search page: rank, name and author; the top three carry a badge. */
public class BookListAdapter extends BaseListAdapter<BookInfo> {

    private final Activity activity;

    public BookListAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.item_search_rank_book, parent, false);
        BookInfo book = mList.get(position);
        TextView rank = (TextView) view.findViewById(R.id.search_rank_number);
        rank.setText(String.valueOf(position + 1));
        // The fragments mark the first three books with source ids "1" to "3".
        rank.setBackgroundResource(TextUtils.isEmpty(book.getSourceId())
                ? R.color.search_rank_plain : R.color.search_rank_top);
        ((TextView) view.findViewById(R.id.search_rank_name)).setText(book.getBookName());
        ((TextView) view.findViewById(R.id.search_rank_author)).setText(book.getBookAuthorName());
        return view;
    }
}
