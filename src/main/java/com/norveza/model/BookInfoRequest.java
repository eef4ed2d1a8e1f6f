/*
 * Supplies NetRequestTask with the andapi download-info address, the book id and batch size as
 * parameters, and a parser that turns the answer's data object into a BookResponse with Gson.
 */
package com.norveza.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norveza.android.net.NetRequestTask;
import com.norveza.android.net.NetResponse;
import com.norveza.android.net.RequestParams;
import com.norveza.base.model.store.AccountStore;
import com.norveza.model.bean.BookResponse;

/**
 * Asks the book server where a book's download file (of batchSize chapters) is. The answer is
 * {"state":200,"data":{"downloadUrl":..}}; any other state leaves the result null.
 */
public class BookInfoRequest extends NetRequestTask<BookResponse> {
    private final String mBookId;
    private final int mBatchSize;

    public BookInfoRequest(String bookId, int batchSize) {
        mBookId = bookId;
        mBatchSize = batchSize;
    }

    @Override
    protected String[] getUrls() {
        return AccountStore.getInstance().getUrls("andapi", "/andapi/book/downinfo");
    }

    @Override
    protected RequestParams getRequestParams() {
        RequestParams params = new RequestParams(false);
        params.put("bookId", mBookId);
        // The batch size is sent as decimal text, so 20 goes as "20".
        params.put("batchSize", String.valueOf(mBatchSize));
        return params;
    }

    @Override
    protected BookResponse parseResult(String result, NetResponse<BookResponse> response) {
        if (result == null) {
            return null;
        }
        JsonObject json = new JsonParser().parse(result).getAsJsonObject();
        // Gson's getAsInt also reads a state sent as the string "200", so both forms pass.
        if (!json.has("state") || json.get("state").getAsInt() != 200 || !json.has("data")) {
            return null;
        }
        // Gson fills BookResponse from data's fields by name; fields that data lacks keep their
        // defaults.
        return new Gson().fromJson(json.get("data"), BookResponse.class);
    }
}
