package com.norveza.controller;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.RequestParams;
import com.norveza.base.common.MyTask;
import com.norveza.base.model.store.AccountStore;
import com.norveza.common.NorvezaUrls;
import com.norveza.data.model.RecommendResult;
import com.norveza.database.model.BookInfo;
import com.norveza.security.M9Util;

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
    protected void onRequest(int action, final Object[] args) {
        MyTask.execute(new Runnable() {
            @Override
            public void run() {
                String url = AccountStore.getInstance().buildUrl("andapi", NorvezaUrls.getMoreRecommendUrl());
                RequestParams params = new RequestParams(false);
                params.put("columnId", String.valueOf(args[0]));
                params.put("page", String.valueOf(args[1]));
                HttpClient.getInstance().post(url, params, new HttpCallback() {
                    @Override
                    public void onFailure(Throwable error) {
                        deliver(RESULT_TIMEOUT, null);
                    }

                    @Override
                    public void onSuccess(int statusCode, byte[] body) {
                        String text = M9Util.m9Decode(body);
                        try {
                            JSONObject data = new JSONObject(TextUtils.isEmpty(text) ? "" : text).getJSONObject("data");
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
        }, false);
    }
}
