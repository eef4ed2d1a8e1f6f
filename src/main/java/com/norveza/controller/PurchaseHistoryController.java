/*
 * Posts the user id, page and book id to the spend server's chapterHistory path and parses the
 * whole reply with Gson into a PayChapterHistoryInfo.
 */
package com.norveza.controller;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.norveza.account.manager.AccountManager;
import com.norveza.android.net.RequestParams;
import com.norveza.base.model.store.AccountStore;
import com.norveza.data.model.PayChapterHistoryInfo;

/**
 * A book's chapter-purchase history (48): requestHistory(action, page, bookId) answers a
 * PayChapterHistoryInfo from the spend server.
 */
public class PurchaseHistoryController extends BaseController {

    public PurchaseHistoryController(Context context) {
        super(context);
    }

    /**
     * page is boxed into args[0] and bookId goes into args[1], the indexes onRequest reads.
     */
    public void requestHistory(int action, int page, String bookId) {
        request(action, page, bookId);
    }

    @Override
    protected void onRequest(int action, Object[] args) {
        RequestParams params = new RequestParams(false);
        // The user id is read from AccountManager when each request starts.
        params.put("user_id", AccountManager.getUserId());
        params.put("page", arg(args, 0));
        params.put("bookId", arg(args, 1));
        postM9(AccountStore.getInstance().buildUrl("spend", "/api/buy/chapterHistory"), params, new TextReader() {
            @Override
            public void read(String text) {
                try {
                    // Empty text skips parsing and, like a null result from Gson (as for the text
                    // "null"), becomes RESULT_PARSE_ERROR with a null result.
                    PayChapterHistoryInfo info = TextUtils.isEmpty(text) ? null
                            : new Gson().fromJson(text, PayChapterHistoryInfo.class);
                    deliver(info == null ? RESULT_PARSE_ERROR : RESULT_OK, info);
                } catch (JsonParseException e) {
                    deliver(RESULT_PARSE_ERROR, null);
                }
            }
        });
    }
}
