/*
 * Holds the full chapter list and a filtered view of it. Without a keyword, shown is the full list
 * itself; with one, shown is a new list of chapters whose names contain it. Count, rows,
 * getPosition and getCataLog all work on shown, so positions refer to the filtered list.
 * getCataLog treats each run of consecutive chapters with the same volume id as one group. Rows
 * reuse ChapterListAdapter's row style and highlight colour, matched by chapter id rather than
 * position.
 */
package com.norveza.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveza.common.ReaderConstants;
import com.norveza.common.ThemeUtil;
import com.norveza.database.model.BookCataLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The classic reader's catalog of an online book: chapter names (paid chapters not yet bought
 * marked), filtered by a keyword, grouped by volume for getCataLog.
 */
public class PayCataLogAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Replaced by an empty list when given null, so shown is never null.
     */
    private List<BookCataLog> all;
    private List<BookCataLog> shown;
    private String filter;
    /**
     * A chapter id, not a position, so the highlight follows the chapter through filtering.
     */
    private String selectedKey;

    public PayCataLogAdapter(Context context, List<BookCataLog> cataLogs) {
        this.context = context;
        setData(cataLogs);
    }

    /**
     * Unlike setFilter this does not redraw.
     */
    public void setData(List<BookCataLog> cataLogs) {
        this.all = cataLogs == null ? new ArrayList<BookCataLog>() : cataLogs;
        applyFilter();
    }

    /** Clears the filter and the highlighted chapter. */
    public void reset() {
        filter = null;
        selectedKey = null;
        // shown goes back to the full list; no redraw follows.
        applyFilter();
    }

    public void setFilter(String keyword) {
        filter = keyword;
        applyFilter();
        // Redraws because the set of rows has changed.
        notifyDataSetChanged();
    }

    public void setSelectedKey(String key) {
        selectedKey = key;
    }

    /** The row of the chapter with this id, or 0. */
    public int getPosition(String chapterId) {
        // Searches only the filtered rows; an unknown id or a filtered-out chapter falls through
        // to 0, the first row.
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i).getChapterId() != null && shown.get(i).getChapterId().equals(chapterId)) {
                return i;
            }
        }
        return 0;
    }

    /** The child-th chapter of the group-th volume, or null. */
    public BookCataLog getCataLog(int groupPosition, int childPosition) {
        // Walks shown once, opening a new group at the first chapter and at every change of volume
        // id, with child counting within the group. Volumes A,A,B,A give groups 0:[A,A], 1:[B],
        // 2:[A], so (2,0) is the fourth chapter; a volume that comes back later forms a new group.
        int group = -1;
        int child = 0;
        String volume = null;
        for (int i = 0; i < shown.size(); i++) {
            BookCataLog c = shown.get(i);
            // The i == 0 test is needed because volume starts null and TextUtils.equals(null,
            // null) is true, so a first chapter with no volume id would otherwise leave group at
            // -1.
            if (i == 0 || !TextUtils.equals(volume, c.getVolumeId())) {
                group++;
                child = 0;
                volume = c.getVolumeId();
            }
            if (group == groupPosition && child == childPosition) {
                return c;
            }
            child++;
        }
        return null;
    }

    private void applyFilter() {
        // An empty or null keyword shares the full list instead of copying it.
        if (TextUtils.isEmpty(filter)) {
            shown = all;
            return;
        }
        shown = new ArrayList<BookCataLog>();
        for (BookCataLog c : all) {
            // Case-sensitive substring match; chapters without a name never match.
            if (c.getChapterName() != null && c.getChapterName().contains(filter)) {
                shown.add(c);
            }
        }
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Object getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = ChapterListAdapter.rowView(context, convertView);
        BookCataLog c = shown.get(position);
        // A chapter counts as locked when its pay mode is nonzero and its pay state is 0; the
        // marker is then appended to its name.
        boolean locked = c.getPayMode() != 0 && c.getPayState() == 0;
        view.setText(locked ? c.getChapterName() + "  (付费)" : c.getChapterName());
        boolean selected = selectedKey != null && selectedKey.equals(c.getChapterId());
        view.setTextColor(selected ? ChapterListAdapter.SELECTED_COLOR
                : ReaderConstants.TEXT_COLORS[ThemeUtil.getTheme(context)]);
        return view;
    }
}
