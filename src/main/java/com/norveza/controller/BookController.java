/*
 * requestBookCover passes the book and user ids through request, and onRequest sends them as
 * bookId and user_id via requestText. answer turns the body into the result, while
 * BaseController's text callback delivers RESULT_TIMEOUT when the request fails.
 */
package com.norveza.controller;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.norveza.android.net.RequestParams;
import com.norveza.base.model.store.AccountStore;
import com.norveza.data.model.BookCoverInfo;
import com.norveza.model.bean.ErrorResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A book's cover page (13): requestBookCover(0, bookId, userId) answers a BookCoverInfo, or an
 * ErrorResponse with the server's state ("304" = not modified) and message; RESULT_TIMEOUT when
 * the request fails.
 */
public class BookController extends BaseController {

    static final String COVER_PATH = "/andapi/book/cover";

    public BookController(Context context) {
        super(context);
    }

    public void requestBookCover(int action, String bookId, String userId) {
        request(action, bookId, userId);
    }

    @Override
    protected void onRequest(int action, Object[] args) {
        RequestParams params = new RequestParams(false);
        params.addParam("bookId", arg(args, 0));
        params.addParam("user_id", arg(args, 1));
        requestText(AccountStore.getInstance().getUrls("andapi", COVER_PATH), params, new TextReader() {
            @Override
            public void read(String body) {
                answer(body);
            }
        });
    }

    private void answer(String body) {
        // A null or empty body counts as unreadable.
        if (TextUtils.isEmpty(body)) {
            deliver(RESULT_PARSE_ERROR, null);
            return;
        }
        try {
            JSONObject json = new JSONObject(body);
            String state = json.optString("state");
            JSONObject data = json.optJSONObject("data");
            // Any state other than "200", or a missing data object, is still delivered with
            // RESULT_OK, so the screen must check the result's type.
            if (!"200".equals(state) || data == null) {
                deliver(RESULT_OK, new ErrorResponse(state, json.optString("message")));
                return;
            }
            // Gson maps the data fields onto BookCoverInfo; malformed data raises
            // JsonParseException, which answers RESULT_PARSE_ERROR.
            deliver(RESULT_OK, new Gson().fromJson(data.toString(), BookCoverInfo.class));
        } catch (JSONException | JsonParseException e) {
            deliver(RESULT_PARSE_ERROR, null);
        }
    }
}
