/*
 * Adapter for the font list. Each row is built new with the font's name, colored orange and drawn
 * in the current typeface when the font is selected. Fonts whose download state is not 5 also get
 * a status text, and tapping it asks the presenter to download the font at that row. setData swaps
 * the list and typeface without calling notifyDataSetChanged, so callers must refresh the list
 * themselves.
 */
package com.norveza.y4;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.y4.model.domain.FontItem;
import com.norveza.y4.view.ReadSettingPresenter;

import java.util.List;

/**
 * The font panel's list: each font by name, the one in use marked, and for a font not yet on the
 * device its size or download progress, which starts its download when tapped.
 */
public class TypefaceAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * May be null; taps on the status text are then ignored.
     */
    private ReadSettingPresenter mPresenter;
    private List<FontItem> mFonts;
    /**
     * Applied only to the selected row's name; the other rows keep the default face.
     */
    private Typeface mCurrentTypeface;

    public TypefaceAdapter(Context context) {
        mContext = context;
    }

    public void setPresenter(ReadSettingPresenter presenter) {
        mPresenter = presenter;
    }

    public void setData(List<FontItem> fonts, Typeface currentTypeface) {
        mFonts = fonts;
        mCurrentTypeface = currentTypeface;
    }

    @Override
    public int getCount() {
        return mFonts == null ? 0 : mFonts.size();
    }

    @Override
    public Object getItem(int position) {
        return mFonts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so every bind creates a fresh row and status listener.
        LinearLayout row = new LinearLayout(mContext);
        int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        FontItem font = mFonts.get(position);
        TextView name = new TextView(mContext);
        name.setText(font.getFontName());
        // A selected font with no typeface set keeps the default face but is still colored orange.
        if (font.isSelect() && mCurrentTypeface != null) {
            name.setTypeface(mCurrentTypeface);
        }
        name.setTextColor(font.isSelect() ? 0xFFE08A1E : 0xFFDDDDDD);
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // State 5 shows the name alone. State 0 shows the progress text and every other state the
        // file size; for example, state 0 gives the progress and state 1 the size.
        if (font.getDownloadState() != 5) {
            TextView state = new TextView(mContext);
            state.setText(font.getDownloadState() == 0 ? font.getProgressText() : font.getFileSizeText());
            state.setTextColor(0xFFDDDDDD);
            state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPresenter != null) {
                        // position is captured at bind time, so if the list changes without a
                        // redraw, the tap names whatever font now sits at that index.
                        mPresenter.downloadFont(position);
                    }
                }
            });
            row.addView(state);
        }
        return row;
    }
}
