/*
 * Lists offers in recycled item_offerwall_list rows, with name, size and introduction as text and
 * the icon loaded through StorageInitializer. setData stores a type string along with the items,
 * and each bind passes that type to the image loader. Because of this, the grid and the list share
 * one loader but differ in that argument.
 */
package com.norveza.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveza.android.ui.BaseListAdapter;
import com.norveza.common.utils.StorageInitializer;
import com.norveza.controllerpad.R;
import com.norveza.data.model.OfferItem;

import java.util.List;

/** The offer wall's list of apps or games: icon, name, size and introduction. */
public class OfferListAdapter extends BaseListAdapter<OfferItem> {

    private final Activity activity;
    /**
     * Stays null until the first setData call.
     */
    private String type;

    public OfferListAdapter(Activity activity) {
        this.activity = activity;
    }

    /** The list shows the items themselves, so later additions appear on notifyDataSetChanged. */
    public void setData(List<OfferItem> items, String type) {
        this.type = type;
        setItems(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.item_offerwall_list, parent, false);
        OfferItem item = mList.get(position);
        ((TextView) view.findViewById(R.id.itemlayout_offerwall_list_name)).setText(item.getName());
        ((TextView) view.findViewById(R.id.itemlayout_offerwall_list_size)).setText(item.getSize());
        ((TextView) view.findViewById(R.id.itemlayout_offerwall_list_intro)).setText(item.getIntro());
        // The loader gets the stored type and the list-book icon as fallback drawable.
        StorageInitializer.getInstance().displayImage(item.getIconUrl(),
                (ImageView) view.findViewById(R.id.itemlayout_offerwall_list_iv), type,
                R.drawable.icon_def_bookimg_list);
        return view;
    }
}
