package com.norveza.model.request;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norveza.android.net.HttpResult;
import com.norveza.android.net.NetRequest;
import com.norveza.android.net.RequestParams;
import com.norveza.base.model.store.AccountStore;
import com.norveza.model.bean.BookCatalogInfo;

/**
 * Fetches a book's catalog from the book server. The answer is {"state":200,"data":{catalog}};
 * any other state leaves the result null.
 */
public class CatalogRequest extends NetRequest<BookCatalogInfo> {
    private final String mBookId;
    private final String mSourceId;
    private final int mChapterIndex;
    private final String mUserId;
    private final int mMode;

    public CatalogRequest(String bookId, String sourceId, int chapterIndex, String userId, int mode) {
        mBookId = bookId;
        mSourceId = sourceId;
        mChapterIndex = chapterIndex;
        mUserId = userId;
        mMode = mode;
    }

    @Override
    protected String[] getUrls() {
        return AccountStore.getInstance().getUrls("andapi", "/andapi/book/catalog");
    }

    @Override
    protected RequestParams getRequestParams() {
        RequestParams params = new RequestParams(false);
        params.put("bookId", mBookId);
        params.put("sourceId", mSourceId);
        params.put("chapterIndex", String.valueOf(mChapterIndex));
        params.put("userId", mUserId);
        params.put("mode", String.valueOf(mMode));
        return params;
    }

    @Override
    protected BookCatalogInfo parseResponse(String result, HttpResult<BookCatalogInfo> response) {
        return parseData(result, response, BookCatalogInfo.class);
    }

    /** The "data" object of a {"state":..,"data":..} answer when state is 200, else null. */
    public static <T> T parseData(String result, HttpResult<T> response, Class<T> type) {
        if (result == null) {
            return null;
        }
        JsonObject json = new JsonParser().parse(result).getAsJsonObject();
        int state = json.has("state") ? json.get("state").getAsInt() : 0;
        response.setState(state);
        if (state != 200 || !json.has("data")) {
            return null;
        }
        return new Gson().fromJson(json.get("data"), type);
    }
}
