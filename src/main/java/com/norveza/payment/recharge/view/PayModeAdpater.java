/*
 * Builds one TextView per pay mode for the pay-mode grid, reusing a recycled TextView when one is
 * given. The view shows the mode's name, with the prompt on a second line when present texts are
 * visible, the prompt is non-empty and layout mode is not 1. The icon is chosen from the mode id
 * and placed left of the text in layout mode 1 and above it otherwise. Both setters redraw the
 * list.
 */
package com.norveza.payment.recharge.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norveza.android.ui.BaseListAdapter;
import com.norveza.bean.BookBuyInfo;
import com.norveza.payment.R;

import java.util.List;

/**
 * The pay-mode grid: each mode's icon and name, and under it the mode's bonus text when present
 * texts are shown. Layout mode 1 (live gifts) is a single compact line.
 */
public class PayModeAdpater extends BaseListAdapter<BookBuyInfo> {

    private final Context mContext;
    private boolean presentTextVisible;
    /**
     * Starts at 0, so the icon-above layout is used until setLayoutMode is called.
     */
    private int layoutMode;

    public PayModeAdpater(Context context, List<BookBuyInfo> modes) {
        mContext = context;
        setItems(modes);
    }

    public void setPresentTextVisible(boolean visible) {
        presentTextVisible = visible;
        notifyDataSetChanged();
    }

    public void setLayoutMode(int mode) {
        layoutMode = mode;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView; the text, colour, gravity, padding
        // and icon are all set again below, so no state from an earlier row remains.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        BookBuyInfo mode = mList.get(position);
        String text = mode.getModeName();
        // For example, name "Alipay" and prompt "10% extra" give "Alipay\n10% extra"; in layout
        // mode 1 only "Alipay" is shown.
        if (layoutMode != 1 && presentTextVisible && !TextUtils.isEmpty(mode.getPrompt())) {
            text += "\n" + mode.getPrompt();
        }
        view.setText(text);
        view.setTextColor(0xFF333333);
        view.setGravity(Gravity.CENTER);
        view.setPadding(8, 12, 8, 12);
        if (layoutMode == 1) {
            view.setCompoundDrawablesWithIntrinsicBounds(iconOf(mode.getModeId()), 0, 0, 0);
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(0, iconOf(mode.getModeId()), 0, 0);
        }
        return view;
    }

    /**
     * Maps mode ids "1", "2", "3", "4", "5" and "8" to icons; a null or any other id gives 0.
     */
    private static int iconOf(String modeId) {
        if ("1".equals(modeId)) {
            return R.drawable.icon_pay_alipay;
        } else if ("2".equals(modeId)) {
            return R.drawable.icon_pay_phone;
        } else if ("3".equals(modeId)) {
            return R.drawable.icon_pay_game;
        } else if ("4".equals(modeId)) {
            return R.drawable.icon_pay_weixin;
        } else if ("5".equals(modeId)) {
            return R.drawable.icon_pay_sms;
        } else if ("8".equals(modeId)) {
            return R.drawable.icon_pay_qq;
        }
        // A resource id of 0 makes setCompoundDrawablesWithIntrinsicBounds show no drawable in
        // that position.
        return 0;
    }
}
