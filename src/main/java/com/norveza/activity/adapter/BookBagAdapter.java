package com.norveza.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveza.activity.MyBookBagActivity;

import java.util.List;

/**
 * The book bag's rows: name, author and chapter count.
 */
public class BookBagAdapter extends BaseAdapter {
    private final Context context;
    private final List<MyBookBagActivity.BookBagItem> books;

    public BookBagAdapter(Context context, List<MyBookBagActivity.BookBagItem> books) {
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
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        MyBookBagActivity.BookBagItem book = books.get(position);
        row.setPadding(24, 24, 24, 24);
        row.setTextColor(0xFF333333);
        row.setText(book.getBookName() + "\n" + (book.getAuthor() == null ? "" : book.getAuthor())
                + " · " + book.getChapterCount());
        return row;
    }
}
