package com.norveza.controller;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.RequestParams;
import com.norveza.base.common.MyTask;
import com.norveza.base.model.store.AccountStore;
import com.norveza.data.model.OfferItem;
import com.norveza.model.task.TaskManager;
import com.norveza.security.M9Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Asks the ad server for an offer's details (38): requestItem(action, itemId, channel) answers
 * the screen, when it is a TaskManager.DataCallback, with onDataResult(-1, [the item]) or an error
 * code; otherwise through its ResultListener.
 */
public class OfferWallItemController extends BaseController {

    static final String ITEM_PATH = "/api/offer/item";

    public OfferWallItemController(Context context) {
        super(context);
    }

    public void requestItem(int action, String itemId, String channel) {
        request(action, itemId, channel);
    }

    @Override
    protected void onRequest(int action, final Object[] args) {
        MyTask.execute(new Runnable() {
            @Override
            public void run() {
                RequestParams params = new RequestParams(false);
                params.put("itemId", String.valueOf(arg(args, 0)));
                params.put("channel", String.valueOf(arg(args, 1)));
                String url = AccountStore.getInstance().buildUrl("andapi", ITEM_PATH);
                HttpClient.getInstance().post(url, params, new HttpCallback() {
                    @Override
                    public void onFailure(Throwable error) {
                        deliver(RESULT_TIMEOUT, null);
                    }

                    @Override
                    public void onSuccess(int statusCode, byte[] body) {
                        try {
                            JSONObject json = new JSONObject(String.valueOf(M9Util.m9Decode(body)));
                            List<OfferItem> items = new Gson().fromJson(json.getJSONArray("data").toString(),
                                    new TypeToken<List<OfferItem>>() {
                                    }.getType());
                            deliver(RESULT_OK, items);
                        } catch (JSONException | JsonParseException e) {
                            deliver(RESULT_PARSE_ERROR, null);
                        }
                    }
                });
            }
        }, false);
    }

    @Override
    protected void deliver(int code, Object result) {
        if (mContext instanceof TaskManager.DataCallback) {
            ((TaskManager.DataCallback) mContext).onDataResult(code, result);
        } else {
            super.deliver(code, result);
        }
    }
}
