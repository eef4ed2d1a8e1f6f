/*
 * Renders reward gifts as list rows, one per RewardCallback, showing title, price, fan count and
 * icon. The row whose gift id matches the one set through setSelectedGift is highlighted. A
 * landscape flag, fixed at construction, picks between two row layouts.
 */
package com.norveza.reward;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norveza.android.ui.BaseListAdapter;
import com.norveza.android.ui.NetImageView;
import com.norveza.android.utils.ViewHolderUtils;
import com.norveza.controller.main.R;
import com.norveza.reward.model.RewardCallback;
import com.norveza.skin.utils.SkinColorFilters;

public class RewardGiftAdapter extends BaseListAdapter<RewardCallback>
{
	private Context mContext;
	private LayoutInflater mInflater;

    private RewardCallback selectedGift;

    /**
     * Chosen once per adapter, so recycled rows share one layout.
     */
    private boolean landscape;

    public RewardGiftAdapter(Context context) {
        this(context, false);
    }

	public RewardGiftAdapter(Context context, boolean landscape) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
        this.landscape = landscape;
	}

    public void setSelectedGift(RewardCallback selectedGift) {
        // Redraws only when a different object is set; the row highlight itself compares ids.
        if(this.selectedGift != selectedGift) {
            this.selectedGift = selectedGift;
            notifyDataSetChanged();
        }
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
		{
            convertView = mInflater.inflate(landscape?R.layout.item_reward_gift_land:R.layout.item_reward_gift, parent, false);
		}

        NetImageView iconView = ViewHolderUtils.findView(convertView, R.id.gift_icon);
        TextView textView = ViewHolderUtils.findView(convertView, R.id.gift_text);
        TextView priceView = ViewHolderUtils.findView(convertView, R.id.gift_price);
        TextView fansView = ViewHolderUtils.findView(convertView, R.id.gift_fans);
        View contentView = ViewHolderUtils.findView(convertView, R.id.content_view);

        RewardCallback gift = getItem(position);

        textView.setText(gift.getTitle());
        // A price of 0 shows the free label; any other price is formatted into the price string,
        // so 5 is passed in as "5".
        priceView.setText(gift.getPrice() == 0?mContext.getString(R.string.item_reward_price_free):mContext.getString(R.string.item_reward_price, String.valueOf(gift.getPrice())));
        fansView.setText(mContext.getString(R.string.item_reward_fans, gift.getFans()));

        // The icon is reset to the default first, so a recycled row drops the previous gift's
        // image when this gift has no icon URL.
        iconView.setImageResource(R.drawable.reward_gift_default_icon);
        iconView.setTag(R.id.gift_icon, position);
		if (!TextUtils.isEmpty(gift.getIconUrl())) {
            iconView.setImageUrl(gift.getIconUrl());
		}

        // Matches by id through TextUtils.equals, so a different instance with the same id is
        // still highlighted; a null selection clears every background.
        if(selectedGift != null && TextUtils.equals(selectedGift.getId(), gift.getId())) {
            contentView.setBackgroundDrawable(SkinColorFilters.getDrawable(R.drawable.bg_live_gift_checked));
        } else {
            contentView.setBackgroundDrawable(null);
        }

		return convertView;
	}

}
