package com.norveza.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveza.data.model.BookSwitchItem;

import java.util.List;

/**
 * The cover page's list of the author's other books: name and author per row.
 */
public class OtherBookAdapter extends BaseAdapter {

    private final Context context;
    private final List<BookSwitchItem> books;

    public OtherBookAdapter(Context context, List<BookSwitchItem> books) {
        this.context = context;
        this.books = books;
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        BookSwitchItem book = books.get(position);
        view.setText(book.getBookName() + "\n" + (book.getAuthorName() == null ? "" : book.getAuthorName()));
        return view;
    }
}
