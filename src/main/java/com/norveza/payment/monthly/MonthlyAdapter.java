/*
 * Holds an array of plans and one selected index, and draws each plan as a single centred
 * TextView. setData swaps the array and setSelectedPosition moves the highlight; both call
 * notifyDataSetChanged so the list redraws, and getContentWidth lets a horizontal container size
 * itself to the number of plans.
 */
package com.norveza.payment.monthly;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveza.android.utils.DisplayUtils;

/**
 * The monthly plans of one kind (type 0 normal, 1 super) as rows: months, price in dou and the
 * discount note; the picked plan is highlighted.
 */
public class MonthlyAdapter extends BaseAdapter {

    /**
     * Per-plan width in dp, used both as each row's minimum width for non-monthly users and once
     * per plan by getContentWidth.
     */
    private static final int ITEM_WIDTH_DP = 96;

    private final Context mContext;
    private final boolean isMonthlyUser;
    private final int type;
    /**
     * Starts empty, never null, so the count and content width are 0 before setData.
     */
    private MonthlyPayPatch.MonthlyItem[] items = new MonthlyPayPatch.MonthlyItem[0];
    /**
     * -1 matches no position, so no row is highlighted.
     */
    private int selectedPosition = -1;

    public MonthlyAdapter(Context context, boolean isMonthlyUser, int type) {
        mContext = context;
        this.isMonthlyUser = isMonthlyUser;
        this.type = type;
    }

    public void setData(MonthlyPayPatch.MonthlyItem[] items) {
        this.items = items != null ? items : new MonthlyPayPatch.MonthlyItem[0];
        notifyDataSetChanged();
    }

    /**
     * Position must lie in 0..getCount()-1 or the array access throws.
     */
    public MonthlyPayPatch.MonthlyItem getItemAt(int position) {
        return items[position];
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void clearSelection() {
        setSelectedPosition(-1);
    }

    /** The width of all plans side by side (the horizontal layout). */
    public int getContentWidth() {
        return items.length * DisplayUtils.dip2px(mContext, ITEM_WIDTH_DP);
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row has its text, colours and padding set again below, so nothing of its
        // earlier plan stays.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        MonthlyPayPatch.MonthlyItem item = items[position];
        // For month "3", type 1 and sdou 29.9 this gives "3个月超级包月" then "29豆" on the next line,
        // since the int cast drops the fraction.
        String text = item.getMonth() + (type == 1 ? "个月超级包月" : "个月") + "\n" + (int) item.getSdou() + "豆";
        if (!TextUtils.isEmpty(item.getDiscountMsg())) {
            text += "\n" + item.getDiscountMsg();
        }
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        int pad = DisplayUtils.dip2px(mContext, 8);
        view.setPadding(pad, pad, pad, pad);
        if (!isMonthlyUser) {
            view.setMinimumWidth(DisplayUtils.dip2px(mContext, ITEM_WIDTH_DP));
        }
        boolean selected = position == selectedPosition;
        view.setBackgroundColor(selected ? 0xFFFF8A00 : 0xFFF2F2F2);
        view.setTextColor(selected ? 0xFFFFFFFF : 0xFF333333);
        return view;
    }
}
