package com.norveza.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The amounts of a recharge mode, card by card, and the raw reply that the cache keeps.
 */
public class CardPriceData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String originalString;
    private final List<PayCardItem> cardList = new ArrayList<>();

    public CardPriceData(String originalString) {
        this.originalString = originalString;
    }

    public String getOriginalString() {
        return originalString;
    }

    public List<PayCardItem> getCardList() {
        return cardList;
    }

    /** Index of the card with this type id, or -1. */
    public int findCardIndex(String typeId) {
        for (int i = 0; i < cardList.size(); i++) {
            if (TextUtils.equals(typeId, cardList.get(i).getTypeId())) {
                return i;
            }
        }
        return -1;
    }
}
