/*
 * Collects the query values through chained setters and posts them to the spend server's
 * batch-info path. They are signed the same way as a direct order, through
 * DirectPayOrderRequest.signedParams.
 */
package com.norveza.buy;

import com.norveza.android.net.RequestParams;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.request.BaseRequest;
import com.norveza.bean.WrapChapterBatchBarginInfo;

import java.util.HashMap;

/**
 * Asks the "spend" server which chapter batches (and at what prices) can be bought from a chapter.
 */
public class ChapterBargainRequest extends BaseRequest<WrapChapterBatchBarginInfo> {

    /**
     * Setters overwrite by key; values never set are not sent.
     */
    private final HashMap<String, String> values = new HashMap<>();

    public ChapterBargainRequest setBookId(String bookId) {
        values.put("bookId", bookId);
        return this;
    }

    public ChapterBargainRequest setBatchType(String batchType) {
        values.put("batchType", batchType);
        return this;
    }

    /**
     * Stored under user_id, which signedParams then signs instead of the id AccountUtils gives.
     */
    public ChapterBargainRequest setUserId(String userId) {
        values.put("user_id", userId);
        return this;
    }

    public ChapterBargainRequest setChapterId(String chapterId) {
        values.put("chapterId", chapterId);
        return this;
    }

    public ChapterBargainRequest setChapterCount(String chapterCount) {
        values.put("chapterCount", chapterCount);
        return this;
    }

    @Override
    protected String[] getUrls() {
        return AccountStore.getInstance().getUrls("spend", "/api/buy/batch/info");
    }

    @Override
    protected RequestParams buildRequestParams() {
        // The timestamp is taken here, so each build of the parameters gets a fresh signature.
        return DirectPayOrderRequest.signedParams(values);
    }
}
