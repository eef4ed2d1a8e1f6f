/*
 * Backs a list of chapter names: getView reuses or builds a padded single-line TextView through
 * rowView, sets the chapter name, and colours the row orange when its position equals the selected
 * position, otherwise with the text colour of the current reader theme. The caller owns the list
 * and the selection. setData, setSelectedPosition and reset only store values, so the caller must
 * call notifyDataSetChanged to redraw.
 */
package com.norveza.activity.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveza.common.ReaderConstants;
import com.norveza.common.ThemeUtil;
import com.norveza.data.model.CataLogItem;

import java.util.List;

/**
 * The classic reader's catalog of a local book: one chapter name a row, the chapter being read
 * highlighted.
 */
public class ChapterListAdapter extends BaseAdapter {
    /**
     * Opaque orange for the highlighted row; PayCataLogAdapter uses it too, so both catalogs
     * highlight the same way.
     */
    static final int SELECTED_COLOR = 0xFFE08A00;

    private final Context context;
    public List<CataLogItem> items;
    /**
     * -1 matches no row, so nothing is highlighted until a position is set.
     */
    private int selectedPosition = -1;

    public ChapterListAdapter(Context context, List<CataLogItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Swaps the list reference only; rows change on the next notifyDataSetChanged.
     */
    public void setData(List<CataLogItem> items) {
        this.items = items;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    /** Clears the highlighted chapter. */
    public void reset() {
        selectedPosition = -1;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list can be attached before data arrives.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = rowView(context, convertView);
        view.setText(items.get(position).getChapterName());
        // The theme colour is looked up by the index ThemeUtil.getTheme returns, so the row
        // follows a theme change on its next bind.
        view.setTextColor(position == selectedPosition ? SELECTED_COLOR
                : ReaderConstants.TEXT_COLORS[ThemeUtil.getTheme(context)]);
        return view;
    }

    /**
     * Package-private so PayCataLogAdapter builds identical rows. Any TextView passed in is reused
     * as it is, keeping its padding and size; only a missing or foreign view leads to a new one
     * with 14dp padding, 16sp text and a single line.
     */
    static TextView rowView(Context context, View convertView) {
        if (convertView instanceof TextView) {
            return (TextView) convertView;
        }
        TextView view = new TextView(context);
        // The cast truncates: 14dp at density 1.5 gives 21 px, at density 2 gives 28 px.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                context.getResources().getDisplayMetrics());
        view.setPadding(pad, pad, pad, pad);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setSingleLine(true);
        return view;
    }
}
