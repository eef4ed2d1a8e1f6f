/*
 * Fetches the current user's favourites list, or removes one book and then fetches the list again,
 * from the bookmark server on a background task. onRequest builds a signed request and picks the
 * remove or list path from the first argument. The HttpCallback hands the body to answer, which
 * parses it and calls deliver. The cancelled and requestId fields are shared between cancelRequest
 * on the caller's side and the callbacks on the network side, so a cancelled or superseded request
 * delivers nothing. A successful removal re-enters onRequest with getList, so the caller receives
 * the updated list instead of the removal's own reply.
 */
package com.norveza.controller;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.RequestParams;
import com.norveza.base.common.CommonParams;
import com.norveza.base.common.MyTask;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.model.store.AccountStore;
import com.norveza.common.NorvezaUrls;
import com.norveza.model.bean.ErrorResponse;
import com.norveza.model.bean.SearchResponse;
import com.norveza.security.GeneralSignType;
import com.norveza.security.SecuritySigner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * My favourites (41 for MyFavoritActivity): request(0, getList) answers a SearchResponse of the
 * user's favourites (or an ErrorResponse with the server's refusal); requestWithId(0, delete, bookId)
 * removes one and then answers the list again, or an ErrorResponse with the server's refusal.
 * RESULT_TIMEOUT when it fails.
 */
public class FavoritController extends BaseController {

    public enum RequestType {
        getList, delete
    }

    /**
     * Set by cancelRequest and cleared at the start of each onRequest; callbacks deliver only
     * while it is false.
     */
    private volatile boolean cancelled;

    /**
     * onRequest captures this value, cancelRequest increments it, and a callback whose captured
     * value no longer matches is dropped. For example, a request captured as 3 is ignored once
     * cancelRequest has made it 4.
     */
    private volatile int requestId;

    public FavoritController(Context context) {
        super(context);
    }

    /**
     * Puts bookId second, after the type, which is the index onRequest reads it from.
     */
    public void requestWithId(int action, RequestType type, String bookId) {
        request(action, type, bookId);
    }

    public void cancelRequest() {
        cancelled = true;
        requestId++;
    }

    @Override
    protected void onRequest(int action, final Object[] args) {
        cancelled = false;
        final int id = requestId;
        // A null or empty argument array, or any type other than delete, fetches the list.
        final boolean delete = args != null && args.length > 0 && args[0] == RequestType.delete;
        final String bookId = arg(args, 1);
        MyTask.execute(new Runnable() {
            @Override
            public void run() {
                String userId = CommonParams.getUserId();
                String timestamp = NetworkUtils.getCurrentTime();
                // The sign is computed over exactly the user_id and timestamp sent below, so each
                // is read once and reused for both the map and the parameters.
                HashMap<String, String> signMap = new HashMap<String, String>();
                signMap.put("user_id", userId);
                signMap.put("timestamp", timestamp);
                RequestParams params = new RequestParams(false);
                params.addParams(CommonParams.getParams());
                params.addParam("user_id", userId);
                params.addParam("timestamp", timestamp);
                params.addParam("sign", SecuritySigner.sign(
                        GeneralSignType.APPEND_CHARGE_AND_COLECTION_KEY_TYPE, signMap));
                String path;
                if (delete) {
                    JSONArray ids = new JSONArray();
                    try {
                        // The removal list holds this one book with source "1"; for example,
                        // bookId "42" gives [{"bookId":"42","source":"1"}].
                        ids.put(new JSONObject().put("bookId", bookId).put("source", "1"));
                    } catch (JSONException e) {
                        // bookId and source are plain strings
                    }
                    params.addParam("bookIds", ids.toString());
                    path = NorvezaUrls.getCollectionRemoveUrl();
                } else {
                    params.addParam("coverType", "1");
                    path = NorvezaUrls.getCollectionListUrl();
                }
                HttpClient.getInstance().request(AccountStore.getInstance().getUrls("bookmark", path),
                        params, new HttpCallback() {
                            @Override
                            public void onError(Throwable ex) {
                                // Only the current, uncancelled request reports a failed request,
                                // and it does so as RESULT_TIMEOUT.
                                if (!cancelled && id == requestId) {
                                    deliver(RESULT_TIMEOUT, null);
                                }
                            }

                            @Override
                            public void onSuccess(int statusCode, String body) {
                                if (!cancelled && id == requestId) {
                                    answer(body, delete);
                                }
                            }
                        });
            }
        }, false);
    }

    private void answer(String body, boolean delete) {
        // An empty body is a parse error, not an empty list.
        if (TextUtils.isEmpty(body)) {
            deliver(RESULT_PARSE_ERROR, null);
            return;
        }
        try {
            JSONObject json = new JSONObject(body);
            String state = json.optString("state");
            String message = json.optString("message");
            // A removal with state "200" delivers nothing itself: it starts a fresh list request,
            // which captures the current requestId and clears cancelled again.
            if (delete && "200".equals(state)) {
                onRequest(0, new Object[]{RequestType.getList});
                return;
            }
            // A refused removal, or a list reply whose state is not "200", is still delivered as
            // RESULT_OK with the server's state and message in an ErrorResponse; for example,
            // state "500" gives ErrorResponse("500", message).
            if (delete || !"200".equals(state)) {
                deliver(RESULT_OK, new ErrorResponse(state, message));
                return;
            }
            SearchResponse response = new SearchResponse(state, message);
            JSONObject data = json.optJSONObject("data");
            // A reply without data or without bookCollects gives a SearchResponse with an empty
            // list.
            JSONArray items = data == null ? null : data.optJSONArray("bookCollects");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                response.getList().add(new SearchResponse.FavoritItem(item.optString("bookId"),
                        item.optString("bookName"), item.optString("author"),
                        item.optString("source"), item.optString("link"), item.optString("cover")));
            }
            deliver(RESULT_OK, response);
        } catch (JSONException e) {
            deliver(RESULT_PARSE_ERROR, null);
        }
    }
}
