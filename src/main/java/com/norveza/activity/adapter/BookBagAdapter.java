/*
 * Builds the book bag's rows as plain text views that show the book name on one line, then the
 * author and chapter count joined by a middle dot.
 */
package com.norveza.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norveza.activity.MyBookBagActivity;
import com.norveza.android.ui.BaseListAdapter;

import java.util.List;

/**
 * The book bag's rows: name, author and chapter count.
 */
public class BookBagAdapter extends BaseListAdapter<MyBookBagActivity.BookBagItem> {
    private final Context context;

    public BookBagAdapter(Context context, List<MyBookBagActivity.BookBagItem> books) {
        this.context = context;
        setItems(books);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when it is a TextView; otherwise a new one is made.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        MyBookBagActivity.BookBagItem book = mList.get(position);
        row.setPadding(24, 24, 24, 24);
        row.setTextColor(0xFF333333);
        // A missing author shows as an empty string, which gives a line such as " · 12".
        row.setText(book.getBookName() + "\n" + (book.getAuthor() == null ? "" : book.getAuthor())
                + " · " + book.getChapterCount());
        return row;
    }
}
