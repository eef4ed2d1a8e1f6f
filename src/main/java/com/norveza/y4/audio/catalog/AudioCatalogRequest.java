/*
 * Builds the audio catalog request for one book: the book id is fixed at construction, and
 * resource type, book type and mode may be set before sending. The three overrides give the
 * NetRequest base its endpoint, its form parameters and its parsing into a BookDetailBean.
 */
package com.norveza.y4.audio.catalog;

import com.norveza.account.manager.AccountUtils;
import com.norveza.android.net.HttpResult;
import com.norveza.android.net.NetRequest;
import com.norveza.android.net.RequestParams;
import com.norveza.base.model.store.AccountStore;
import com.norveza.model.bean.BookDetailBean;
import com.norveza.model.request.CatalogRequest;

/**
 * Fetches an audio book's details with its catalog in volumes, for the current user.
 */
public class AudioCatalogRequest extends NetRequest<BookDetailBean> {
    private final String mBookId;
    private String mResourceType;
    private String mBookType;
    /**
     * Defaults to -1, so the request sends "mode" as "-1" when setMode is never called.
     */
    private int mMode = -1;

    public AudioCatalogRequest(String bookId) {
        mBookId = bookId;
    }

    public void setResourceType(String resourceType) {
        mResourceType = resourceType;
    }

    public void setBookType(String bookType) {
        mBookType = bookType;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    @Override
    protected String[] getUrls() {
        return AccountStore.getInstance().getUrls("andapi", "/andapi/audio/catalog");
    }

    @Override
    protected RequestParams getRequestParams() {
        RequestParams params = new RequestParams(false);
        params.put("bookId", mBookId);
        params.put("resourceType", mResourceType);
        params.put("bookType", mBookType);
        params.put("mode", String.valueOf(mMode));
        // The user id is read when the parameters are built, not at construction, so it follows
        // the account active at send time.
        params.put("userId", AccountUtils.getUserId());
        return params;
    }

    @Override
    protected BookDetailBean parseResponse(String result, HttpResult<BookDetailBean> response) {
        // Parsing is shared with the plain catalog request and yields a BookDetailBean.
        return CatalogRequest.parseData(result, response, BookDetailBean.class);
    }
}
