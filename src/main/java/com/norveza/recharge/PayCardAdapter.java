/*
 * Shows each PayCardItem as one ImageView whose drawable is chosen from its type id and from
 * whether its position is the selected one. setSelectedIndex changes the selection and redraws the
 * list. getView picks the icon map, and applyIcon skips reloading a drawable that the recycled
 * view already shows.
 */
package com.norveza.recharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norveza.android.ui.BaseListAdapter;
import com.norveza.bean.PayCardItem;
import com.norveza.controller.main.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付卡适配器
 */
public class PayCardAdapter extends BaseListAdapter<PayCardItem> {

    private LayoutInflater mInflater;
    /**
     * Both maps use the keys "1" to "7"; a type id outside them has no icon.
     */
    private Map<String, Integer> normalIconMap = new HashMap<String, Integer>();
    private Map<String, Integer> selectorIconMap = new HashMap<String, Integer>();
    /**
     * Starts at 0, so the first row is drawn as selected until setSelectedIndex is called.
     */
    private int selectedIndex = 0;

    public PayCardAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        initIconMaps();
    }

    private void initIconMaps() {
        normalIconMap.put("1", R.drawable.icon_p_yidong);
        normalIconMap.put("2", R.drawable.icon_p_liantong);
        normalIconMap.put("3", R.drawable.icon_p_dianxin);
        normalIconMap.put("4", R.drawable.icon_p_junka);
        normalIconMap.put("5", R.drawable.icon_p_shenda);
        normalIconMap.put("6", R.drawable.icon_p_zhengtu);
        normalIconMap.put("7", R.drawable.icon_p_wanmei);

        selectorIconMap.put("1", R.drawable.pay_card_yidong_selector);
        selectorIconMap.put("2", R.drawable.pay_card_liantong_selector);
        selectorIconMap.put("3", R.drawable.pay_card_dianxin_selector);
        selectorIconMap.put("4", R.drawable.pay_card_junka_selector);
        selectorIconMap.put("5", R.drawable.pay_card_shengda_selector);
        selectorIconMap.put("6", R.drawable.pay_card_zhengtu_selector);
        selectorIconMap.put("7", R.drawable.pay_card_wanmei_selector);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = null;
        if(convertView == null ) {
            imageView = (ImageView) mInflater.inflate(R.layout.item_pay_card, null);
        } else {
            imageView = (ImageView) convertView;
        }

        // The selected row takes normalIconMap and all others take selectorIconMap. A typeId
        // missing from the map yields null, and unboxing it into applyIcon's int parameter throws
        // NullPointerException.
        String typeId = mList.get(position).getTypeId();
        if (selectedIndex == position) {
            applyIcon(imageView, normalIconMap.get(typeId));
        } else {
            applyIcon(imageView, selectorIconMap.get(typeId));
        }

        return imageView;
    }

    private void applyIcon(ImageView imageView, int id) {
        // The view's tag holds the last resource id set on it, so a reused view already showing
        // the same id is left alone.
        if(imageView.getTag() == null || ((Integer)imageView.getTag()) != id) {
            imageView.setImageResource(id);
            imageView.setTag(id);
        }
    }

}
