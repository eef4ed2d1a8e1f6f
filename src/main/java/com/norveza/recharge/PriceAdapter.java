/*
 * Grid adapter that renders each price item of the inherited list as one centered TextView and
 * marks at most one position as selected. The selection is stored as an index, and each change
 * calls notifyDataSetChanged. The whole grid then redraws, and getView recolors each cell by
 * comparing its position with that index.
 */
package com.norveza.recharge;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norveza.android.ui.BaseListAdapter;
import com.norveza.bean.PayItemInfo;

import java.util.List;

/**
 * The amount grid of the recharge pages: "N 元" over the dou it buys and any bonus; the selected
 * amount is highlighted.
 */
public class PriceAdapter extends BaseListAdapter<PayItemInfo> {

    private final Context mContext;
    /**
     * -1 matches no position, so nothing is highlighted until setSelectedIndex or
     * setSelectedPosition is called.
     */
    private int selectedIndex = -1;

    public PriceAdapter(Context context) {
        mContext = context;
    }

    public List<PayItemInfo> getData() {
        return mList;
    }

    public void refreshViews() {
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        setSelectedIndex(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView; anything else is replaced by a new
        // one. Every property is reset below, so a reused cell keeps nothing from its old item.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        PayItemInfo item = mList.get(position);
        // For amount 30, dou 3000 and privilege "+500", this yields "30元\n3000豆 +500"; an empty
        // privilege adds nothing.
        String text = item.getAmount() + "元\n" + item.getDou() + "豆";
        if (!TextUtils.isEmpty(item.getPrivilege())) {
            text += " " + item.getPrivilege();
        }
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(8, 16, 8, 16);
        boolean selected = position == selectedIndex;
        view.setSelected(selected);
        view.setBackgroundColor(selected ? 0xFFFF8A00 : 0xFFF2F2F2);
        view.setTextColor(selected ? 0xFFFFFFFF : 0xFF333333);
        return view;
    }
}
