/*
 * Each book becomes a padded TextView row with name and author separated by two spaces. The list
 * starts empty, so getCount works before setData. setData swaps the reference without redrawing.
 * The column colour is parsed again on every bind.
 */
package com.norveza.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveza.database.model.BookInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a recommended column: each book's name and author, the name in the column's
 * colour ("#rrggbb") when it has one.
 */
public class RecommendBookAdapter extends BaseAdapter {

    private final Context mContext;
    private final String mThemeColor;
    private List<BookInfo> mBooks = new ArrayList<BookInfo>();

    public RecommendBookAdapter(Context context, String themeColor) {
        mContext = context;
        mThemeColor = themeColor;
    }

    public void setData(List<BookInfo> books) {
        // Only stores the list; the owner must call notifyDataSetChanged.
        mBooks = books;
    }

    @Override
    public int getCount() {
        return mBooks.size();
    }

    @Override
    public BookInfo getItem(int position) {
        return mBooks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        // 12 dp converted by the screen density and truncated: at density 3 this is 36 px. It is
        // applied to recycled rows as well.
        int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        BookInfo book = getItem(position);
        row.setText(book.getBookName() + "  " + (book.getBookAuthorName() == null ? "" : book.getBookAuthorName()));
        // An empty or null colour leaves the text colour untouched.
        if (!TextUtils.isEmpty(mThemeColor)) {
            try {
                row.setTextColor(Color.parseColor(mThemeColor));
            } catch (IllegalArgumentException e) {
                row.setTextColor(Color.BLACK);
            }
        }
        return row;
    }
}
