/*
 * Describes which chapter a reader wants, with final ids and two mutable flags. ReadCoreImpl uses
 * the ids to find the chapter in the stored catalog, and the context to fetch its content. For an
 * unpaid chapter, a needBuy of false lets it try a fetch with autoBuy=1 appended.
 */
package com.norveza.core.bean;

import android.content.Context;

/**
 * What the reader asks the reading core for: a chapter of a book for a user.
 */
public class ChapterRequest {
    private final Context context;
    private final String userId;
    private final String bookId;
    private final String sourceId;
    /**
     * May be empty: the lookup then takes the catalog's chapter at index 0.
     */
    private final String chapterId;
    private final boolean needBuy;
    /**
     * Defaults to false and is the only request setting that can change after construction,
     * besides retryRequest.
     */
    private boolean autoBuy;
    private boolean retryRequest;

    public ChapterRequest(Context context, String userId, String bookId, String sourceId, String chapterId, boolean needBuy) {
        this.context = context;
        this.userId = userId;
        this.bookId = bookId;
        this.sourceId = sourceId;
        this.chapterId = chapterId;
        this.needBuy = needBuy;
    }

    public Context getContext() {
        return context;
    }

    public String getUserId() {
        return userId;
    }

    public String getBookId() {
        return bookId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public boolean isNeedBuy() {
        return needBuy;
    }

    public boolean isAutoBuy() {
        return autoBuy;
    }

    public void setAutoBuy(boolean autoBuy) {
        this.autoBuy = autoBuy;
    }

    public boolean isRetryRequest() {
        return retryRequest;
    }

    public void setRetryRequest(boolean retryRequest) {
        this.retryRequest = retryRequest;
    }
}
