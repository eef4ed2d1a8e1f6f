/*
 * Posts a method and a ranking type to RANK_PATH on the andapi server and wraps the BookInfo list
 * from the reply's data array in a RankResponse.
 */
package com.norveza.controller;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.norveza.android.net.RequestParams;
import com.norveza.base.model.store.AccountStore;
import com.norveza.data.bean.RankResponse;
import com.norveza.database.model.BookInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Asks the server for a ranking list (5): request(0, "rank", type) answers a RankResponse, with
 * type "1" hot, "8" male, "6" female, "7" finished.
 */
public class RankController extends BaseController {

    static final String RANK_PATH = "/api/rank/list";

    public RankController(Context context) {
        super(context);
    }

    @Override
    protected void onRequest(int action, Object[] args) {
        RequestParams params = new RequestParams(false);
        // Argument 0 is sent as method and argument 1 as type, both as text.
        params.put("method", String.valueOf(arg(args, 0)));
        params.put("type", String.valueOf(arg(args, 1)));
        postM9(AccountStore.getInstance().buildUrl("andapi", RANK_PATH), params, new TextReader() {
            @Override
            public void read(String text) {
                try {
                    // Empty text becomes "", which JSONObject rejects, so an empty reply ends as
                    // RESULT_PARSE_ERROR.
                    JSONObject json = new JSONObject(TextUtils.isEmpty(text) ? "" : text);
                    // data must be an array; an object or a missing key throws JSONException,
                    // which is also a parse error. The array is re-serialised so Gson can read it
                    // as List<BookInfo>.
                    List<BookInfo> books = new Gson().fromJson(json.getJSONArray("data").toString(),
                            new TypeToken<List<BookInfo>>() {
                            }.getType());
                    deliver(RESULT_OK, new RankResponse(books));
                } catch (JSONException | JsonParseException e) {
                    deliver(RESULT_PARSE_ERROR, null);
                }
            }
        });
    }
}
