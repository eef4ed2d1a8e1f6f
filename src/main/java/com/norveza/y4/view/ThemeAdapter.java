/*
 * Supplies the cells of the theme row as a BaseAdapter whose positions map one to one onto
 * ReadSkinHelper.SKIN_ID_ORDER. Each cell is a numbered TextView painted with that skin's page
 * colour. Its text is orange for the skin in use, light for a fixed set of dark skins and dark
 * grey otherwise. ThemeItem objects are built fresh on each request rather than stored.
 */
package com.norveza.y4.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveza.skin.data.SkinUnit;
import com.norveza.y4.theme.ReadPageResources;
import com.norveza.y4.theme.ReadSkinHelper;

/**
 * The menu's row of reading themes, one cell per reader skin in {@link ReadSkinHelper#SKIN_ID_ORDER},
 * the skin in use marked.
 */
public class ThemeAdapter extends BaseAdapter {

    /** A theme of the row: the skin it loads. */
    public static class ThemeItem {
        public final SkinUnit skin;

        ThemeItem(SkinUnit skin) {
            this.skin = skin;
        }
    }

    private final Context mContext;

    public ThemeAdapter(Context context) {
        mContext = context;
    }

    /** The theme at that position, or null when there is none. */
    public ThemeItem getThemeItem(int position) {
        // Positions out of range, negatives included, give null instead of throwing.
        if (position < 0 || position >= ReadSkinHelper.SKIN_ID_ORDER.length) {
            return null;
        }
        // Each call builds a new SkinUnit with 0 as its second argument.
        return new ThemeItem(new SkinUnit(ReadSkinHelper.SKIN_ID_ORDER[position], 0));
    }

    @Override
    public int getCount() {
        return ReadSkinHelper.SKIN_ID_ORDER.length;
    }

    @Override
    public Object getItem(int position) {
        return getThemeItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, since the order of skins is fixed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A TextView convert view is reused; anything else is replaced by a new TextView.
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        cell.setPadding(pad, pad, pad, pad);
        cell.setGravity(Gravity.CENTER);
        int skinId = ReadSkinHelper.SKIN_ID_ORDER[position];
        boolean current = skinId == ReadSkinHelper.getCurrentSkinId();
        // Cells are numbered from one, so position 0 shows 1.
        cell.setText(String.valueOf(position + 1));
        cell.setSelected(current);
        cell.setBackgroundColor(ReadPageResources.getPageColor(skinId));
        // The current skin's orange takes precedence over the light text of a dark skin.
        cell.setTextColor(current ? 0xFFE08A1E : (isNight(skinId) ? 0xFFCCCCCC : 0xFF333333));
        return cell;
    }

    private static boolean isNight(int skinId) {
        return skinId == ReadSkinHelper.SKIN_ID_8 || skinId == ReadSkinHelper.SKIN_ID_9
                || skinId == ReadSkinHelper.SKIN_ID_4 || skinId == ReadSkinHelper.SKIN_ID_10
                || skinId == ReadSkinHelper.SKIN_ID_11 || skinId == ReadSkinHelper.SKIN_ID_15;
    }
}
