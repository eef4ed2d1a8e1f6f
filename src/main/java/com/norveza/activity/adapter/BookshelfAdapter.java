/*
 * Lays out the bookshelf grid in three runs: header cells, one tile for each book, then one "+"
 * tile at the end. Download progress reported through setDownloadState is kept in memory by book
 * id, and both getDownloadState and the tile text read it first. For a book with no reported
 * state, getDownloadState falls back to the download manager's stored record, and the tile shows
 * no progress. In edit mode, tiles whose key is in the parent fragment's map get a check mark.
 */
package com.norveza.activity.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveza.common.utils.SignUtil;
import com.norveza.data.manager.DownloadManager;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.download.database.DownloadInfo;
import com.norveza.fragments.BookShelfParentFragment;
import com.norveza.model.manager.UserInfoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The shelf's grid: the header cells, one tile a book (its name, its download state, a check
 * mark when chosen in edit mode), then the "+" tile that adds books.
 */
public class BookshelfAdapter extends BaseAdapter {

    /** The download state of a book that has no download. */
    public final int defaultState = -100;

    private final Context context;
    private final BookShelfParentFragment parent;
    /**
     * setBooks keeps the list it is given rather than copying it.
     */
    private List<BookMarkInfo> books = new ArrayList<BookMarkInfo>();
    /**
     * Maps a book id to {state, percent}, both stored as floats.
     */
    private final Map<String, float[]> downloads = new HashMap<String, float[]>();

    public BookshelfAdapter(Context context, BookShelfParentFragment parent) {
        this.context = context;
        this.parent = parent;
    }

    public void setBooks(List<BookMarkInfo> books) {
        // A null list becomes an empty one, so getCount and getView never work on null.
        this.books = books == null ? new ArrayList<BookMarkInfo>() : books;
        notifyDataSetChanged();
    }

    public void setBookList(List<BookMarkInfo> books) {
        setBooks(books);
    }

    /** The book's download state as last told, else as stored, else defaultState. */
    public int getDownloadState(String bookId) {
        // A state reported through setDownloadState takes precedence over the stored download
        // record.
        float[] known = downloads.get(bookId);
        if (known != null) {
            return (int) known[0];
        }
        // The stored record is looked up under the current user's id together with the book id.
        DownloadInfo info = DownloadManager.getInstance().getDownloadInfo(
                UserInfoManager.getUserInfo(context).getUserId(), bookId);
        return info == null ? defaultState : info.getDownloadStatus();
    }

    public void setDownloadState(String bookId, int state, float percent) {
        // Each call replaces the book's earlier entry and redraws the grid.
        downloads.put(bookId, new float[] {state, percent});
        notifyDataSetChanged();
    }

    private int headerCount() {
        return SignUtil.getHeaderCount(context);
    }

    @Override
    public int getCount() {
        // Example: with 2 headers and 3 books the count is 6; positions 0–1 are headers, 2–4 are
        // books and 5 is the "+" tile.
        return headerCount() + books.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        int index = position - headerCount();
        // Header and "+" positions return null, so callers must check before using the result as a
        // book.
        return index >= 0 && index < books.size() ? books.get(index) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup group) {
        TextView tile = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        tile.setGravity(Gravity.CENTER);
        tile.setTextColor(0xFF333333);
        int index = position - headerCount();
        // Header positions get an empty tile with zero height, so they take up a position in the
        // grid without showing anything.
        if (index < 0) {
            tile.setText("");
            tile.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            return tile;
        }
        // Book and "+" tiles are 120 dp tall, converted to pixels.
        tile.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                SignUtil.dip2px(context, 120f)));
        // The only index past the last book is the final "+" tile.
        if (index >= books.size()) {
            tile.setBackgroundColor(0xFFEEEEEE);
            tile.setText("+");
            return tile;
        }
        BookMarkInfo book = books.get(index);
        tile.setBackgroundColor(0xFFDDE8F0);
        StringBuilder text = new StringBuilder(book.getBookName() == null ? "" : book.getBookName());
        float[] known = downloads.get(book.getBookId());
        // Progress is shown only for state 1, and the percent is truncated, so 42.7 shows as
        // "42%".
        if (known != null && known[0] == 1) {
            text.append('\n').append((int) known[1]).append('%');
        }
        // The check mark needs edit mode, a non-null map in the parent, and the book's unique key
        // in that map.
        if (parent.isEditMode() && parent.getBookMarkMap() != null
                && parent.getBookMarkMap().containsKey(book.getUniqueKey())) {
            text.append("\n\u2713");
        }
        tile.setText(text);
        return tile;
    }
}
