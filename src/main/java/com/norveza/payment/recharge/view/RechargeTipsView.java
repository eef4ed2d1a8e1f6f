package com.norveza.payment.recharge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The tips under a recharge page: one line per tip, with an optional divider above them.
 */
public class RechargeTipsView extends LinearLayout {

    private final View divider;

    public RechargeTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        divider = new View(context);
        divider.setBackgroundColor(0xFFE0E0E0);
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    public void setDividerVisible(boolean visible) {
        divider.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Shows these tips in place of the previous ones. */
    public void setData(List<String> tips) {
        removeViews(1, getChildCount() - 1);
        for (String tip : tips) {
            TextView line = new TextView(getContext());
            line.setText(tip);
            line.setTextColor(0xFF999999);
            addView(line);
        }
    }
}
