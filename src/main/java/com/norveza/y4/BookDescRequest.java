/*
 * Network request that sends a book id to the andapi book info path and maps the data object of
 * the JSON reply to a BookDetailInfo with Gson. fetch returns the base class's execute result,
 * which wraps whatever parseResponse gives back.
 */
package com.norveza.y4;

import com.norveza.android.net.HttpResult;
import com.norveza.android.net.NetRequest;
import com.norveza.android.net.RequestParams;
import com.norveza.base.model.store.AccountStore;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Fetches a book's details, for its description in the reader.
 */
public class BookDescRequest extends NetRequest<BookDetailInfo> {
    private final String mBookId;

    public BookDescRequest(String bookId) {
        mBookId = bookId;
    }

    public HttpResult<BookDetailInfo> fetch() {
        return execute();
    }

    @Override
    protected String[] getUrls() {
        // The addresses come from AccountStore under the andapi key.
        return AccountStore.getInstance().getUrls("andapi", "/andapi/book/info");
    }

    @Override
    protected RequestParams getRequestParams() {
        RequestParams params = new RequestParams(false);
        params.put("bookId", mBookId);
        return params;
    }

    @Override
    protected BookDetailInfo parseResponse(String result, HttpResult<BookDetailInfo> response) {
        // A null body, or a reply with no data key, gives null. A body that isn't a JSON object
        // makes the Gson parser throw instead.
        if (result == null) {
            return null;
        }
        JsonObject json = new JsonParser().parse(result).getAsJsonObject();
        if (!json.has("data")) {
            return null;
        }
        // Only the data member is mapped; other top-level fields of the reply are not read here.
        return new Gson().fromJson(json.get("data"), BookDetailInfo.class);
    }
}
