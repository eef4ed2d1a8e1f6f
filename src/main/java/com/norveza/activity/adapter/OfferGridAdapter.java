package com.norveza.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveza.common.utils.StorageInitializer;
import com.norveza.controllerpad.R;
import com.norveza.data.model.OfferItem;

import java.util.ArrayList;
import java.util.List;

/** The offer wall's header grid: each offer's icon and name. */
public class OfferGridAdapter extends BaseAdapter {

    private final Context context;
    private List<OfferItem> items = new ArrayList<OfferItem>();

    public OfferGridAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<OfferItem> items) {
        this.items = items == null ? new ArrayList<OfferItem>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public OfferItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_offerwall_grid, parent, false);
        OfferItem item = items.get(position);
        ((TextView) view.findViewById(R.id.itemlayout_offerwall_grid_name)).setText(item.getName());
        StorageInitializer.getInstance().displayImage(item.getIconUrl(),
                (ImageView) view.findViewById(R.id.itemlayout_offerwall_grid_iv), "default",
                R.drawable.icon_def_bookimg_list);
        return view;
    }
}
