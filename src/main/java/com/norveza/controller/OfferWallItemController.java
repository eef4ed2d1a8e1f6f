/*
 * Posts an item id and channel to ITEM_PATH on the andapi server and parses the reply's data array
 * into OfferItem objects with Gson, then delivers them. deliver is overridden so that a context
 * implementing TaskManager.DataCallback receives every code and result directly through
 * onDataResult, parse errors included. Only other contexts go through the base class's delivery.
 */
package com.norveza.controller;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.norveza.android.net.RequestParams;
import com.norveza.base.model.store.AccountStore;
import com.norveza.data.model.OfferItem;
import com.norveza.model.task.TaskManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Asks the ad server for an offer's details (38): requestItem(action, itemId, channel) answers
 * the screen, when it is a TaskManager.DataCallback, with onDataResult(-1, [the item]) or an error
 * code; otherwise through its ResultListener.
 */
public class OfferWallItemController extends BaseController {

    /**
     * A relative path, combined with the andapi server by AccountStore.buildUrl.
     */
    static final String ITEM_PATH = "/api/offer/item";

    public OfferWallItemController(Context context) {
        super(context);
    }

    public void requestItem(int action, String itemId, String channel) {
        request(action, itemId, channel);
    }

    @Override
    protected void onRequest(int action, Object[] args) {
        RequestParams params = new RequestParams(false);
        params.put("itemId", String.valueOf(arg(args, 0)));
        params.put("channel", String.valueOf(arg(args, 1)));
        postM9(AccountStore.getInstance().buildUrl("andapi", ITEM_PATH), params, new TextReader() {
            @Override
            public void read(String text) {
                try {
                    // String.valueOf turns null text into "null", which is not a JSON object, so a
                    // missing body also ends as RESULT_PARSE_ERROR.
                    JSONObject json = new JSONObject(String.valueOf(text));
                    // data must be an array; an object or a missing key throws JSONException. The
                    // array is re-serialised so Gson can read it as List<OfferItem>.
                    List<OfferItem> items = new Gson().fromJson(json.getJSONArray("data").toString(),
                            new TypeToken<List<OfferItem>>() {
                            }.getType());
                    // The whole list is delivered, however many items data holds.
                    deliver(RESULT_OK, items);
                } catch (JSONException | JsonParseException e) {
                    deliver(RESULT_PARSE_ERROR, null);
                }
            }
        });
    }

    @Override
    protected void deliver(int code, Object result) {
        // The check runs on each call, so where a result goes depends only on the context this
        // controller was built with.
        if (mContext instanceof TaskManager.DataCallback) {
            ((TaskManager.DataCallback) mContext).onDataResult(code, result);
        } else {
            super.deliver(code, result);
        }
    }
}
