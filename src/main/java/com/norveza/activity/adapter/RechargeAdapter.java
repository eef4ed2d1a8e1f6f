package com.norveza.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveza.controllerpad.R;
import com.norveza.model.bean.RechargeItem;

import java.util.ArrayList;
import java.util.List;

/** The rows of the recharge history: amount, date and status. */
public class RechargeAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private List<RechargeItem> mItems = new ArrayList<RechargeItem>();

    public RechargeAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<RechargeItem> items) {
        mItems = items == null ? new ArrayList<RechargeItem>() : items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_recharges_list, parent, false);
        }
        RechargeItem item = mItems.get(position);
        ((TextView) convertView.findViewById(R.id.item_recharges_money)).setText(item.getMoney());
        ((TextView) convertView.findViewById(R.id.item_recharges_date)).setText(item.getDate());
        ((TextView) convertView.findViewById(R.id.item_recharges_status)).setText(item.getStatus());
        return convertView;
    }
}
