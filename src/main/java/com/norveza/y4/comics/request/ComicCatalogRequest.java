/*
 * Requests one comic's details from the catalog endpoint. The author id and mode are optional and
 * are set between construction and sending. The reply is parsed into BookDetailBean by the shared
 * catalog parser.
 */
package com.norveza.y4.comics.request;

import com.norveza.android.net.HttpResult;
import com.norveza.android.net.NetRequest;
import com.norveza.android.net.RequestParams;
import com.norveza.base.model.store.AccountStore;
import com.norveza.model.bean.BookDetailBean;
import com.norveza.model.request.CatalogRequest;

/**
 * Fetches a comic's details with its catalog in volumes.
 */
public class ComicCatalogRequest extends NetRequest<BookDetailBean> {
    private final String mBookId;
    private String mAuthorId;
    /**
     * Stays -1 until setMode is called. Like any mode, it is always sent as a string, here "-1".
     */
    private int mMode = -1;

    public ComicCatalogRequest(String bookId) {
        mBookId = bookId;
    }

    public void setAuthorId(String authorId) {
        mAuthorId = authorId;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    @Override
    protected String[] getUrls() {
        return AccountStore.getInstance().getUrls("andapi", "/andapi/comic/catalog");
    }

    @Override
    protected RequestParams getRequestParams() {
        RequestParams params = new RequestParams(false);
        params.put("bookId", mBookId);
        // This value is still null when setAuthorId was never called.
        params.put("authorId", mAuthorId);
        params.put("mode", String.valueOf(mMode));
        return params;
    }

    @Override
    protected BookDetailBean parseResponse(String result, HttpResult<BookDetailBean> response) {
        return CatalogRequest.parseData(result, response, BookDetailBean.class);
    }
}
