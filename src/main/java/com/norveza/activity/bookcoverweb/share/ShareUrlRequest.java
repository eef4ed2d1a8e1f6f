/*
 * Builds the request for one book's share link on one platform. The constructor keeps the book id
 * and platform code, buildRequestParams sends them as the "bookId" and "platform" parameters, and
 * getUrls resolves PATH against the "andapi" hosts.
 */
package com.norveza.activity.bookcoverweb.share;

import com.norveza.android.net.RequestParams;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.request.BaseRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server for a book's share link on one platform (its {@link ShareCodeMap} code).
 */
public class ShareUrlRequest extends BaseRequest<ShareUrlResult> {

    static final String PATH = "/andapi/book/shareurl";

    private final String mBookId;
    private final String mPlatformCode;

    public ShareUrlRequest(String bookId, String platformCode) {
        mBookId = bookId;
        mPlatformCode = platformCode;
    }

    @Override
    protected RequestParams buildRequestParams() {
        RequestParams params = new RequestParams(false);
        Map<String, String> map = new HashMap<String, String>();
        map.put("bookId", mBookId);
        map.put("platform", mPlatformCode);
        params.addParams(map);
        return params;
    }

    @Override
    protected String[] getUrls() {
        // The host list is asked of AccountStore on every call rather than stored, so it follows
        // whatever the store holds at that moment.
        return AccountStore.getInstance().getUrls("andapi", PATH);
    }
}
