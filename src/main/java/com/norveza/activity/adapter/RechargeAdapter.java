/*
 * Binds each recharge record to a recycled item_recharges_list row of three text fields (money,
 * date, status), all rewritten on every bind. The inflater is created once from the constructor's
 * context, and the item list lives in BaseListAdapter.
 */
package com.norveza.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norveza.android.ui.BaseListAdapter;
import com.norveza.controllerpad.R;
import com.norveza.model.bean.RechargeItem;

/** The rows of the recharge history: amount, date and status. */
public class RechargeAdapter extends BaseListAdapter<RechargeItem> {
    private final LayoutInflater mInflater;

    public RechargeAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no view to recycle.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_recharges_list, parent, false);
        }
        RechargeItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.item_recharges_money)).setText(item.getMoney());
        ((TextView) convertView.findViewById(R.id.item_recharges_date)).setText(item.getDate());
        ((TextView) convertView.findViewById(R.id.item_recharges_status)).setText(item.getStatus());
        return convertView;
    }
}
