package com.norveza.controller;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.norveza.account.manager.AccountManager;
import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.RequestParams;
import com.norveza.base.common.MyTask;
import com.norveza.base.model.store.AccountStore;
import com.norveza.data.model.PayChapterHistoryInfo;
import com.norveza.security.M9Util;

/**
 * A book's chapter-purchase history (48): requestHistory(action, page, bookId) answers a
 * PayChapterHistoryInfo from the spend server.
 */
public class PurchaseHistoryController extends BaseController {

    public PurchaseHistoryController(Context context) {
        super(context);
    }

    public void requestHistory(int action, int page, String bookId) {
        request(action, page, bookId);
    }

    @Override
    protected void onRequest(int action, final Object[] args) {
        MyTask.execute(new Runnable() {
            @Override
            public void run() {
                RequestParams params = new RequestParams(false);
                params.put("user_id", AccountManager.getUserId());
                params.put("page", arg(args, 0));
                params.put("bookId", arg(args, 1));
                String url = AccountStore.getInstance().buildUrl("spend", "/api/buy/chapterHistory");
                HttpClient.getInstance().post(url, params, new HttpCallback() {
                    @Override
                    public void onFailure(Throwable error) {
                        deliver(RESULT_TIMEOUT, null);
                    }

                    @Override
                    public void onSuccess(int statusCode, byte[] body) {
                        String text = M9Util.m9Decode(body);
                        try {
                            PayChapterHistoryInfo info = TextUtils.isEmpty(text) ? null
                                    : new Gson().fromJson(text, PayChapterHistoryInfo.class);
                            deliver(info == null ? RESULT_PARSE_ERROR : RESULT_OK, info);
                        } catch (JsonParseException e) {
                            deliver(RESULT_PARSE_ERROR, null);
                        }
                    }
                });
            }
        }, false);
    }
}
