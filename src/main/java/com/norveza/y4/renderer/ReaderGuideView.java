package com.norveza.y4.renderer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.y4.R;

/**
 * The first-open guide over the page: the tap zones for the previous page, the menu and the next
 * page. In scroll mode there is no previous-page zone. A tap hides it (the screen listens).
 */
public class ReaderGuideView extends LinearLayout {

    private final TextView prevZone;

    public ReaderGuideView(Context context) {
        this(context, null);
    }

    public ReaderGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xAA000000);
        prevZone = addZone(R.string.y4_reader_guide_prev, 0x5533B5E5);
        addZone(R.string.y4_reader_guide_menu, 0x55FFFFFF);
        addZone(R.string.y4_reader_guide_next, 0x5599CC00);
    }

    private TextView addZone(int text, int color) {
        TextView zone = new TextView(getContext());
        zone.setText(text);
        zone.setTextColor(Color.WHITE);
        zone.setGravity(Gravity.CENTER);
        zone.setBackgroundColor(color);
        addView(zone, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        return zone;
    }

    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setLayoutParams(orientation == HORIZONTAL
                    ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    /** Scroll mode turns by scrolling, so only the menu and next zones are shown. */
    public void setIsScrollMode(boolean scrollMode) {
        prevZone.setVisibility(scrollMode ? GONE : VISIBLE);
    }
}
