/*
 * Turns a JSON reply into a NetResponse holding a CardPriceData. The top-level status and message
 * are read directly, while the data field is decoded by M9Util and parsed as a second JSON
 * document. Each entry of its cards array becomes a PayCardItem with its price items, tips and
 * hints, added in array order. Any JSON or number error makes the whole parse return null rather
 * than a partial result.
 */
package com.norveza.recharge;

import android.text.TextUtils;

import com.norveza.android.net.NetResponse;
import com.norveza.bean.CardPriceData;
import com.norveza.bean.PayCardItem;
import com.norveza.bean.PayItemInfo;
import com.norveza.security.M9Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Reads the recharge-price reply: status, message and the M9-encoded data
 * {"cards":[{"typeId","prices":[{"itemId","amount","dou","privilege"}],"tips":[..],"hints":[..]}]}.
 */
public class RechargePriceParser {

    /** Null for empty or unreadable text, as the mode parser does. */
    public static NetResponse<CardPriceData> parseRechargePrices(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            NetResponse<CardPriceData> response = new NetResponse<>();
            String data = M9Util.m9decode(obj.optString("data"));
            // An empty decoded data leaves the result unset, but the response is still returned
            // with its status and message. Callers must therefore check the result for null.
            if (!TextUtils.isEmpty(data)) {
                // The card data object is built from the whole original reply, not from the
                // decoded data.
                CardPriceData priceData = new CardPriceData(json);
                JSONArray cards = new JSONObject(data).optJSONArray("cards");
                for (int i = 0; cards != null && i < cards.length(); i++) {
                    JSONObject c = cards.getJSONObject(i);
                    PayCardItem card = new PayCardItem(c.optString("typeId"));
                    JSONArray prices = c.optJSONArray("prices");
                    for (int j = 0; prices != null && j < prices.length(); j++) {
                        JSONObject p = prices.getJSONObject(j);
                        // A missing amount or dou becomes 0, and a missing id or privilege becomes
                        // an empty string. A price entry that is not an object throws and fails
                        // the whole parse.
                        card.getPriceItems().add(new PayItemInfo(p.optString("itemId"), p.optInt("amount"),
                                p.optInt("dou"), p.optString("privilege")));
                    }
                    addStrings(c.optJSONArray("tips"), card.getTips());
                    addStrings(c.optJSONArray("hints"), card.getHints());
                    priceData.getCardList().add(card);
                }
                response.setResult(priceData);
            }
            // The status is read as a string and then parsed. A missing or non-numeric status
            // (optString gives "") throws NumberFormatException, so the parse returns null even
            // when the cards were read.
            response.setResultCode(Integer.valueOf(obj.optString("status")));
            response.setMsg(obj.optString("message"));
            return response;
        } catch (JSONException | NumberFormatException e) {
            return null;
        }
    }

    private static void addStrings(JSONArray array, List<String> to) throws JSONException {
        for (int i = 0; array != null && i < array.length(); i++) {
            // Empty strings are skipped, so ["a","","b"] adds only a and b; a null array adds
            // nothing.
            if (!TextUtils.isEmpty(array.getString(i))) {
                to.add(array.getString(i));
            }
        }
    }
}
