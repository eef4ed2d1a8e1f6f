package com.norveza.reward.task;

import com.norveza.android.net.NetRequestTask;
import com.norveza.android.net.NetResponse;
import com.norveza.android.net.RequestParams;
import com.norveza.base.common.CommonParams;
import com.norveza.base.model.store.AccountStore;
import com.norveza.reward.model.GiftList;

/**
 * Loads the gift list of a book's reward dialog, telling the server when the cached list was
 * last changed; the answer's status is the code and its "data" the list.
 */
public class GiftListTask extends NetRequestTask<GiftList> {

    private static final String PATH = "/api/reward/gift/list";

    private final String mBookId;
    private final long mUpdateTime;

    public GiftListTask(String bookId, long updateTime) {
        mBookId = bookId;
        mUpdateTime = updateTime;
    }

    @Override
    protected String[] getUrls() {
        return AccountStore.getInstance().getUrls("andapi", PATH);
    }

    @Override
    protected RequestParams getRequestParams() {
        RequestParams params = new RequestParams(false);
        params.addParam("bookId", mBookId);
        params.addParam("updateTime", String.valueOf(mUpdateTime));
        params.addParams(CommonParams.getCommonParams());
        return params;
    }

    @Override
    protected GiftList parseResult(String result, NetResponse<GiftList> response) {
        String data = readData(result, response);
        return data == null ? null : GiftList.fromJson(data);
    }
}
