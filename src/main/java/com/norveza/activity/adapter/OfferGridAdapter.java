/*
 * One grid cell per offer, inflated from item_offerwall_grid and recycled. The item list lives in
 * BaseListAdapter as mList. The icon goes through StorageInitializer with the list-book icon as
 * its fallback drawable.
 */
package com.norveza.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveza.android.ui.BaseListAdapter;
import com.norveza.common.utils.StorageInitializer;
import com.norveza.controllerpad.R;
import com.norveza.data.model.OfferItem;

/** The offer wall's header grid: each offer's icon and name. */
public class OfferGridAdapter extends BaseListAdapter<OfferItem> {

    private final Context context;

    public OfferGridAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no view to recycle; name and icon are set again on every
        // bind.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_offerwall_grid, parent, false);
        OfferItem item = mList.get(position);
        ((TextView) view.findViewById(R.id.itemlayout_offerwall_grid_name)).setText(item.getName());
        // Passes the fixed "default" as the third argument, where OfferListAdapter passes its type
        // string.
        StorageInitializer.getInstance().displayImage(item.getIconUrl(),
                (ImageView) view.findViewById(R.id.itemlayout_offerwall_grid_iv), "default",
                R.drawable.icon_def_bookimg_list);
        return view;
    }
}
