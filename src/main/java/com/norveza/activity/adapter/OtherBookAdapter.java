/*
 * Each book is a recycled plain TextView with the name on the first line and the author on the
 * second, left empty when there is no author. The list is handed to BaseListAdapter at
 * construction.
 */
package com.norveza.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norveza.android.ui.BaseListAdapter;
import com.norveza.data.model.BookSwitchItem;

import java.util.List;

/**
 * The cover page's list of the author's other books: name and author per row.
 */
public class OtherBookAdapter extends BaseListAdapter<BookSwitchItem> {

    private final Context context;

    public OtherBookAdapter(Context context, List<BookSwitchItem> books) {
        this.context = context;
        setItems(books);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any TextView is reused; otherwise a bare one is created with default styling.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        BookSwitchItem book = mList.get(position);
        view.setText(book.getBookName() + "\n" + (book.getAuthorName() == null ? "" : book.getAuthorName()));
        return view;
    }
}
