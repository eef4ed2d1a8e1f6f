/*
 * A network request for comic chapter data. getUrls gives the chapter-info endpoint addresses from
 * the account store, and getRequestParams builds the form fields from the four values fixed at
 * construction. parseResponse turns the reply into ComicsData through the shared catalog parser.
 */
package com.norveza.y4.comics.download;

import android.text.TextUtils;

import com.norveza.android.net.HttpResult;
import com.norveza.android.net.NetRequest;
import com.norveza.android.net.RequestParams;
import com.norveza.base.model.store.AccountStore;
import com.norveza.model.request.CatalogRequest;
import com.norveza.y4.comics.beans.ComicsData;

import java.util.List;

/**
 * Fetches the picture and bag addresses of a comic's chapters.
 */
public class ComicsInfoRequest extends NetRequest<ComicsData> {
    private final String mBookId;
    private final List<String> mChapters;
    private final String mPicQuality;
    private final String mType;

    public ComicsInfoRequest(String bookId, List<String> chapters, String picQuality, String type) {
        mBookId = bookId;
        mChapters = chapters;
        mPicQuality = picQuality;
        mType = type;
    }

    @Override
    protected String[] getUrls() {
        return AccountStore.getInstance().getUrls("andapi", "/andapi/comic/chapterinfo");
    }

    @Override
    protected RequestParams getRequestParams() {
        RequestParams params = new RequestParams(false);
        params.put("bookId", mBookId);
        // Chapter ids are sent comma-joined, so [c1, c2] becomes "c1,c2". A null list sends an
        // empty string.
        params.put("chapterIds", mChapters == null ? "" : TextUtils.join(",", mChapters));
        params.put("picQuality", mPicQuality);
        params.put("type", mType);
        return params;
    }

    @Override
    protected ComicsData parseResponse(String result, HttpResult<ComicsData> response) {
        return CatalogRequest.parseData(result, response, ComicsData.class);
    }
}
