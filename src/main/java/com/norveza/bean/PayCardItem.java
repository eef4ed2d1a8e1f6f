package com.norveza.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One card type of a recharge mode (for Alipay, WeChat and QQ the mode's single "card"): its
 * amounts, tips and the hints shown above them.
 */
public class PayCardItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String typeId;
    private final List<PayItemInfo> priceItems = new ArrayList<>();
    private final List<String> tips = new ArrayList<>();
    private final List<String> hints = new ArrayList<>();

    public PayCardItem(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeId() {
        return typeId;
    }

    public List<PayItemInfo> getPriceItems() {
        return priceItems;
    }

    public List<String> getTips() {
        return tips;
    }

    public List<String> getHints() {
        return hints;
    }

    /** The hints shown at the top of the amount page. */
    public List<String> getTopHints() {
        return hints;
    }

    /** Index of the amount with this item id, or -1. */
    public int findPriceIndex(String itemId) {
        for (int i = 0; i < priceItems.size(); i++) {
            if (TextUtils.equals(itemId, priceItems.get(i).getItemId())) {
                return i;
            }
        }
        return -1;
    }
}
