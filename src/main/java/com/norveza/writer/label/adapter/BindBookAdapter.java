/*
 * Feeds a list of BindBook records to an AdapterView, one row per book showing its title and
 * author. The caller supplies the list through setBooks and empties it with clearBooks. Each row
 * is inflated once and then reused through a view holder kept in its tag.
 */
package com.norveza.writer.label.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveza.controller.main.R;
import com.norveza.writer.label.BindBook;

import java.util.ArrayList;
import java.util.List;

public class BindBookAdapter extends BaseAdapter {

    private List<BindBook> books = new ArrayList<BindBook>();
    private LayoutInflater inflater;

    public BindBookAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void clearBooks() {
        if (!books.isEmpty()) {
            books.clear();
        }
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show up here and
     * clearBooks empties the caller's list as well.
     */
    public void setBooks(List<BindBook> books) {
        this.books = books;
    }

    @Override
    public int getCount() {
        return books.isEmpty() ? 0 : books.size();
    }

    @Override
    public Object getItem(int position) {
        return books.isEmpty() ? null : books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookViewHolder viewHolder;
        // A null convertView means there is no row to reuse, so a row is inflated and its holder
        // is stored as its tag. A reused row hands that holder back, so findViewById is not called
        // again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.writer_item_bind_book, null);
            viewHolder = new BookViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BookViewHolder) convertView.getTag();
        }
        viewHolder.titleView.setText(books.get(position).getTitle());
        viewHolder.authorView.setText(books.get(position).getAuthor());
        return convertView;
    }

    static class BookViewHolder {
        private TextView titleView;
        private TextView authorView;

        public BookViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.writer_bind_book_title);
            authorView = (TextView) view.findViewById(R.id.writer_bind_book_author);
        }
    }
}
