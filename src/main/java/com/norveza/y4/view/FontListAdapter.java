/*
 * Exposes the font list plus one extra trailing cell: getItem returns null past the list, and
 * getView draws that null as an ellipsis. Cells are plain TextViews, and a recycled view is reused
 * only when it is a TextView. Only the cell of the selected font gets the selected state, the
 * highlight color and the typeface passed to setTypeface; the others get the default typeface and
 * light gray.
 */
package com.norveza.y4.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveza.y4.model.domain.FontItem;

import java.util.List;

/**
 * The menu's row of fonts: one cell per font (the one in use selected), then a last "more" cell.
 */
public class FontListAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<FontItem> mFonts;
    private Typeface mTypeface;

    public FontListAdapter(Context context, List<FontItem> fonts) {
        mContext = context;
        mFonts = fonts;
    }

    /** The typeface of the font in use, drawn on its cell. */
    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
    }

    @Override
    public int getCount() {
        // Three fonts give four cells, positions 0 to 2 for the fonts and 3 for the last one; an
        // empty list still gives the single last cell.
        return mFonts.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position < mFonts.size() ? mFonts.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every property is set again on each call, so a reused cell never keeps the previous
        // row's selection, color or typeface.
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        int pad = (int) (10 * mContext.getResources().getDisplayMetrics().density);
        cell.setPadding(pad, pad, pad, pad);
        cell.setGravity(Gravity.CENTER);
        FontItem font = (FontItem) getItem(position);
        cell.setText(font == null ? "…" : font.getFontName());
        cell.setSelected(font != null && font.isSelect());
        cell.setTypeface(font != null && font.isSelect() ? mTypeface : null);
        cell.setTextColor(font != null && font.isSelect() ? 0xFFE08A1E : 0xFFDDDDDD);
        return cell;
    }
}
