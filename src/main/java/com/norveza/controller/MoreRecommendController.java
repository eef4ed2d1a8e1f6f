/*
 * Posts the column id and page through postM9. The reply's data object becomes a RecommendResult
 * holding the total count and a BookInfo list that Gson parses.
 */
package com.norveza.controller;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.norveza.android.net.RequestParams;
import com.norveza.base.model.store.AccountStore;
import com.norveza.common.NorvezaUrls;
import com.norveza.data.model.RecommendResult;
import com.norveza.database.model.BookInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Asks the server for a page of a recommended column (11): request(0, columnId, page) answers
 * a RecommendResult.
 */
public class MoreRecommendController extends BaseController {

    public MoreRecommendController(Context context) {
        super(context);
    }

    @Override
    protected void onRequest(int action, Object[] args) {
        String url = AccountStore.getInstance().buildUrl("andapi", NorvezaUrls.getMoreRecommendUrl());
        RequestParams params = new RequestParams(false);
        // args[0] and args[1] are read directly, so the caller must pass both; String.valueOf
        // turns a numeric page such as 2 into "2".
        params.put("columnId", String.valueOf(args[0]));
        params.put("page", String.valueOf(args[1]));
        postM9(url, params, new TextReader() {
            @Override
            public void read(String text) {
                try {
                    // Empty text is parsed as "", which throws JSONException and so ends as
                    // RESULT_PARSE_ERROR; a reply without a data object ends the same way.
                    JSONObject data = new JSONObject(TextUtils.isEmpty(text) ? "" : text).getJSONObject("data");
                    // bookList is re-serialised to a string so Gson can read it as a
                    // List<BookInfo>. A missing bookList is a parse error, while a missing
                    // totalCount falls back to an empty string.
                    List<BookInfo> books = new Gson().fromJson(data.getJSONArray("bookList").toString(),
                            new TypeToken<List<BookInfo>>() {
                            }.getType());
                    deliver(RESULT_OK, new RecommendResult(data.optString("totalCount"), books));
                } catch (JSONException | JsonParseException e) {
                    deliver(RESULT_PARSE_ERROR, null);
                }
            }
        });
    }
}
