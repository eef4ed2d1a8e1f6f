/*
 * Runs each request on a MyTask worker. It decodes the M9 body into JSON, and Gson maps the "data"
 * array to OfferItem objects. The page counter is the only state kept between loads, and it
 * advances only after a parsed answer for the page it was read at, even an empty one. Two loads
 * started together therefore ask for the same page, and only one advances the counter. A failed
 * request maps to the timeout code, bad JSON to the parse-error code, and an empty page to the
 * refused code.
 */
package com.norveza.data;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.RequestParams;
import com.norveza.base.common.MyTask;
import com.norveza.base.model.store.AccountStore;
import com.norveza.controller.BaseController;
import com.norveza.data.model.OfferItem;
import com.norveza.interfaces.ResultListener;
import com.norveza.security.M9Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Loads the offer wall's list a page at a time from the ad server ("andapi" /api/offer/list):
 * each load asks for the page after the last one loaded and answers the listener with
 * onResult(-1, the page's items) or an error code.
 */
public class OfferLoader {

    static final String LIST_PATH = "/api/offer/list";

    private ResultListener listener;
    /**
     * Starts at 1. It is read without a lock when a load starts, but changed only under the lock
     * on this object.
     */
    private int page = 1;

    /**
     * The context is not kept.
     */
    public OfferLoader(Context context) {
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * The arguments do not shape the request; each call sends one post for the current page.
     */
    public void load(Object[] args) {
        // Captured before the task runs, so the answer is matched to the page it asked for.
        final int requested = page;
        MyTask.execute(new Runnable() {
            @Override
            public void run() {
                RequestParams params = new RequestParams(false);
                params.put("page", String.valueOf(requested));
                String url = AccountStore.getInstance().buildUrl("andapi", LIST_PATH);
                HttpClient.getInstance().post(url, params, new HttpCallback() {
                    @Override
                    public void onFailure(Throwable error) {
                        deliver(BaseController.RESULT_TIMEOUT, null);
                    }

                    @Override
                    public void onSuccess(int statusCode, byte[] body) {
                        try {
                            // String.valueOf turns a null decode into the text "null". JSONObject
                            // rejects that with a JSONException, which gives the parse-error code.
                            JSONObject json = new JSONObject(String.valueOf(M9Util.m9Decode(body)));
                            List<OfferItem> items = new Gson().fromJson(json.getJSONArray("data").toString(),
                                    new TypeToken<List<OfferItem>>() {
                                    }.getType());
                            synchronized (OfferLoader.this) {
                                // Only the first answer for a page moves the counter; a later
                                // answer for the same page leaves it, so no page is skipped.
                                if (page == requested) {
                                    page++;
                                }
                            }
                            deliver(items.isEmpty() ? BaseController.RESULT_REFUSED : BaseController.RESULT_OK, items);
                        } catch (JSONException | JsonParseException e) {
                            deliver(BaseController.RESULT_PARSE_ERROR, null);
                        }
                    }
                });
            }
        }, false);
    }

    private void deliver(int code, Object result) {
        // Read once into a local, so a setListener(null) from another thread cannot clear it
        // between the check and the call.
        ResultListener l = listener;
        if (l != null) {
            l.onResult(code, result);
        }
    }
}
