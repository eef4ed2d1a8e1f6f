package com.norveza.controller;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.android.net.RequestParams;
import com.norveza.base.common.CommonParams;
import com.norveza.base.model.store.AccountStore;
import com.norveza.common.NorvezaUrls;
import com.norveza.model.bean.ErrorResponse;
import com.norveza.model.download.BuyStatusManager;
import com.norveza.security.M9Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cover page's purchase and favourites requests (41 for BookCoverActivity): buyBook buys the
 * whole book from the account's balance (state "200" once bought, else the purchase's result code,
 * and its message), addBook and removeBook add it to or remove it from the favourites. Each
 * answers an ErrorResponse with the server's state and message; RESULT_TIMEOUT when the request
 * fails.
 */
public class PaymentController extends BaseController {

    static final String BUY_BOOK_PATH = "/api/buy/chapter";

    private static final int BUY = 1;
    private static final int ADD = 2;
    private static final int REMOVE = 3;

    public PaymentController(Context context) {
        super(context);
    }

    public void buyBook(int action, String bookId) {
        request(action, BUY, bookId);
    }

    public void addBook(int action, String bookId) {
        request(action, ADD, bookId);
    }

    public void removeBook(int action, String bookId) {
        request(action, REMOVE, bookId);
    }

    @Override
    protected void onRequest(int action, Object[] args) {
        final int kind = (Integer) args[0];
        final String bookId = arg(args, 1);
        RequestParams params = new RequestParams(false);
        params.addParam("user_id", CommonParams.getUserId());
        params.addParam("bookId", bookId);
        String server;
        String path;
        if (kind == BUY) {
            server = "spend";
            path = BUY_BOOK_PATH;
            params.addParam("act", "full");
        } else {
            server = "bookmark";
            path = kind == ADD ? NorvezaUrls.getCollectionAddUrl() : NorvezaUrls.getCollectionRemoveUrl();
            if (kind == REMOVE) {
                JSONArray ids = new JSONArray();
                try {
                    ids.put(new JSONObject().put("bookId", bookId).put("source", "1"));
                } catch (JSONException e) {
                    // bookId and source are plain strings
                }
                params.addParam("bookIds", ids.toString());
            }
        }
        requestText(AccountStore.getInstance().getUrls(server, path), params, new TextReader() {
            @Override
            public void read(String body) {
                answer(kind == BUY ? M9Util.m9decode(body) : body, bookId);
            }
        });
    }

    private void answer(String body, String bookId) {
        if (TextUtils.isEmpty(body)) {
            deliver(RESULT_PARSE_ERROR, null);
            return;
        }
        try {
            JSONObject json = new JSONObject(body);
            JSONObject data = json.optJSONObject("data");
            JSONObject info = data == null ? null : data.optJSONObject("info");
            if (info != null) {
                // a purchase: code "1" is bought (state "200", on which the cover reloads), else refused
                String code = info.optString("code");
                if ("1".equals(code)) {
                    // the whole-book step of a purchase in the reader (PaymentModel.buyWholeBook)
                    BuyStatusManager.buyBookIsFinished(bookId, null, CommonParams.getUserId(), null, null);
                }
                deliver(RESULT_OK, new ErrorResponse("1".equals(code) ? "200" : code, info.optString("msg")));
                return;
            }
            deliver(RESULT_OK, new ErrorResponse(json.optString("state"), json.optString("message")));
        } catch (JSONException e) {
            deliver(RESULT_PARSE_ERROR, null);
        }
    }
}
