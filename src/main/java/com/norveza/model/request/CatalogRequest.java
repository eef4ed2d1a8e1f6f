package com.norveza.model.request;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norveza.account.manager.AccountUtils;
import com.norveza.android.net.HttpResult;
import com.norveza.android.net.NetRequest;
import com.norveza.android.net.RequestParams;
import com.norveza.base.model.store.AccountStore;
import com.norveza.core.bean.BookCatalogBean;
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
        // CatalogManager names no user ("-1") where the reader asks for the current one.
        params.put("userId", "-1".equals(mUserId) ? AccountUtils.getUserId() : mUserId);
        params.put("mode", String.valueOf(mMode));
        return params;
    }

    /** The chapters are the current user's rows of the book, as the catalog store keeps them. */
    @Override
    protected BookCatalogInfo parseResponse(String result, HttpResult<BookCatalogInfo> response) {
        BookCatalogInfo info = parseData(result, response, BookCatalogInfo.class);
        if (info != null && info.getCatalogList() != null) {
            String userId = AccountUtils.getUserId();
            for (BookCatalogBean chapter : info.getCatalogList()) {
                chapter.setBookId(mBookId);
                chapter.setUserId(userId);
            }
        }
        return info;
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
