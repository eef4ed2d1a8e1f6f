/*
 * Feeds a grid of Migu recharge option images: each cell shows the item's bitmap and shows or
 * hides a selection mark from the item's selected flag. The list given to setData is read directly
 * in getCount and getView, so changes to items appear only after the owner redraws the grid.
 */
package com.norveza.payment.migu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norveza.payment.R;

import java.util.List;

public class MiguVerificationAdapter extends BaseAdapter {
	private Context mContext;
	private List<MiguRechargeConfig.MiguRechargeItem> mList;
	
	public MiguVerificationAdapter(Context context) {
		this.mContext = context;
	}
	
	@Override
	public int getCount() {
		// A list never set through setData counts as empty, so the grid draws no cells before data
		// arrives.
		return mList != null && !mList.isEmpty() ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder = null;
		// Reused cells carry their holder in the view tag, so the id lookups run once per inflated
		// cell rather than on every bind.
		if (convertView == null) {
			holder = new ItemViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.migu_verification_dialog_item_img, null);
			holder.imageView = (ImageView)convertView.findViewById(R.id.mi_gu_verification_img_item);
			holder.selectedMark = (ImageView)convertView.findViewById(R.id.mi_gu_verification_img_item_select);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		MiguRechargeConfig.MiguRechargeItem model = mList.get(position);
		if (model != null) {
			// image
			holder.imageView.setImageBitmap(model.getBitmap());
			if (model.isSelected()){
				holder.selectedMark.setVisibility(View.VISIBLE);
			} else {
				holder.selectedMark.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	/**
	 * Only stores the reference, so the caller must rebind or notify the adapter for the grid to
	 * redraw; the dialog calls setAdapter right after this.
	 */
	public void setData(List<MiguRechargeConfig.MiguRechargeItem> mList) {
		this.mList = mList;
	}
	
	private static class ItemViewHolder {
        private ImageView imageView, selectedMark;
    }
}
