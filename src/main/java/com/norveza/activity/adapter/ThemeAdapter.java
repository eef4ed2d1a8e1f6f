/*
 * Shows eight swatch images in a gallery, the day or night set chosen by nightMode; the item for a
 * position is the position itself. A swatch is marked by padding it by an eighth of its size over
 * an orange background, which shows as a frame. This happens only in day mode and only when
 * DisplayHelper's theme position equals the row. setNightMode only stores the flag, so the owner
 * must redraw.
 */
package com.norveza.activity.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norveza.activity.viewport.BookContentMenuView;
import com.norveza.controllerpad.R;
import com.norveza.reader.DisplayHelper;

/**
 * The reader menu's theme gallery: one swatch a theme (0-7), the day or night set, the theme in
 * use marked.
 */
public class ThemeAdapter extends BaseAdapter {
    /**
     * Indexed by theme position. Both arrays must keep the same length, since getCount uses this
     * one's length for both.
     */
    private static final int[] DAY_ICONS = {R.drawable.icon_them0, R.drawable.icon_them1, R.drawable.icon_them2,
            R.drawable.icon_them3, R.drawable.icon_them4, R.drawable.icon_them5, R.drawable.icon_them6,
            R.drawable.icon_them7};
    private static final int[] NIGHT_ICONS = {R.drawable.icon_them_night0, R.drawable.icon_them_night1,
            R.drawable.icon_them_night2, R.drawable.icon_them_night3, R.drawable.icon_them_night4,
            R.drawable.icon_them_night5, R.drawable.icon_them_night6, R.drawable.icon_them_night7};

    private final Activity activity;
    private final DisplayHelper readerConfig;
    private final BookContentMenuView menu;
    private boolean nightMode;

    public ThemeAdapter(Activity activity, DisplayHelper readerConfig, BookContentMenuView menu) {
        this.activity = activity;
        this.readerConfig = readerConfig;
        this.menu = menu;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    @Override
    public int getCount() {
        return DAY_ICONS.length;
    }

    @Override
    public Object getItem(int position) {
        // The boxed position stands for the theme.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(activity);
        // 40 dp: at density 2 this is 80 px.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                activity.getResources().getDisplayMetrics());
        // AbsListView.LayoutParams because the parent is an adapter view; this makes every swatch
        // a fixed square.
        view.setLayoutParams(new AbsListView.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setImageResource(nightMode ? NIGHT_ICONS[position] : DAY_ICONS[position]);
        // In night mode no swatch is marked.
        boolean selected = !nightMode && readerConfig.getThemePosition() == position;
        // At 80 px this gives 10 px on each side, so FIT_XY draws the image into the inner 60 px
        // and leaves a 10 px orange frame.
        int pad = selected ? size / 8 : 0;
        view.setPadding(pad, pad, pad, pad);
        // 0 is transparent, which clears the frame on a recycled swatch that was marked before.
        view.setBackgroundColor(selected ? 0xFFE08A00 : 0);
        return view;
    }
}
