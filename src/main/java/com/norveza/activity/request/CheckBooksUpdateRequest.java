package com.norveza.activity.request;

import com.google.gson.Gson;
import com.norveza.android.net.NetRequestTask;
import com.norveza.android.net.NetResponse;
import com.norveza.android.net.RequestParams;
import com.norveza.base.model.store.AccountStore;
import com.norveza.model.bean.gson.CheckBooksUpdateSQInfo;

/**
 * Asks the book server which of the given books have new chapters or a changed catalog. The books
 * go as a JSON list of {bookId, chapterNum, anyUpTime}.
 */
public class CheckBooksUpdateRequest extends NetRequestTask<CheckBooksUpdateSQInfo> {

    private String mBooksJson;

    public void setBooksJson(String booksJson) {
        mBooksJson = booksJson;
    }

    @Override
    protected int getMethod() {
        return 1;
    }

    @Override
    protected String[] getUrls() {
        return AccountStore.getInstance().getUrls("andapi", "/andapi/book/checkup");
    }

    @Override
    protected RequestParams getRequestParams() {
        RequestParams params = new RequestParams(false);
        params.put("books", mBooksJson);
        return params;
    }

    @Override
    protected CheckBooksUpdateSQInfo parseResult(String result, NetResponse<CheckBooksUpdateSQInfo> response) {
        return new Gson().fromJson(result, CheckBooksUpdateSQInfo.class);
    }
}
