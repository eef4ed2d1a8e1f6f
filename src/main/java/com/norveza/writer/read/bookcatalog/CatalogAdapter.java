/*
 * List adapter with one TextView row per chapter name. The chapter whose id equals the set source
 * is drawn in blue, all others in dark grey.
 */
package com.norveza.writer.read.bookcatalog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** The rows of a book's catalogue: one chapter name each. */
public class CatalogAdapter extends BaseAdapter {

    private final Context mContext;

    /**
     * A null list counts as zero rows.
     */
    private final List<CatalogChapter> mChapters;

    /** The id of the chapter being read, which the list marks. */
    private String mCatalogSource;

    public CatalogAdapter(Context context, List<CatalogChapter> chapters) {
        mContext = context;
        mChapters = chapters;
    }

    public void setCatalogSource(String source) {
        mCatalogSource = source;
    }

    /** The row of the chapter being read, or -1. */
    public int getSelectedPosition() {
        // Scans the list on every call. Chapters with a null id never match, and a null source
        // matches none, so the result is -1.
        for (int i = 0; i < getCount(); i++) {
            if (mChapters.get(i).getChapterId() != null
                    && mChapters.get(i).getChapterId().equals(mCatalogSource)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return mChapters == null ? 0 : mChapters.size();
    }

    @Override
    public Object getItem(int position) {
        return mChapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; only newly made rows get the 12dp padding, which
        // stays with them on reuse.
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(mContext);
            int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
        }
        row.setText(mChapters.get(position).getChapterName());
        // Each row rescans the list for the selected chapter, so calling setCatalogSource and
        // redrawing the list is enough to move the mark.
        row.setTextColor(position == getSelectedPosition() ? Color.BLUE : Color.DKGRAY);
        return row;
    }
}
