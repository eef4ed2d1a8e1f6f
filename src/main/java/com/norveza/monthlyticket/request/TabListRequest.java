/*
 * Sends interest, rank type and the common parameters to PATH on the andapi host, then reads the
 * answer's data part into BrowserTabParams with Gson.
 */
package com.norveza.monthlyticket.request;

import com.google.gson.Gson;
import com.norveza.android.net.NetRequestTask;
import com.norveza.android.net.NetResponse;
import com.norveza.android.net.RequestParams;
import com.norveza.base.common.CommonParams;
import com.norveza.base.model.store.AccountStore;
import com.norveza.browser.BrowserTabParams;

/**
 * Loads the tabs of a vote-rank page for an interest and rank type. The answer's status is the
 * code and its "data" the tabs ({"tabList": [{"id", "name"}], "position"}).
 */
public class TabListRequest extends NetRequestTask<BrowserTabParams> {

    private static final String PATH = "/api/ticket/rank/tabs";

    private final String mInterest;
    private final String mRankType;

    public TabListRequest(String interest, String rankType) {
        mInterest = interest;
        mRankType = rankType;
    }

    @Override
    protected String[] getUrls() {
        return AccountStore.getInstance().getUrls("andapi", PATH);
    }

    @Override
    protected RequestParams getRequestParams() {
        RequestParams params = new RequestParams(false);
        params.addParam("interest", mInterest);
        params.addParam("rankType", mRankType);
        params.addParams(CommonParams.getCommonParams());
        return params;
    }

    @Override
    protected BrowserTabParams parseResult(String result, NetResponse<BrowserTabParams> response) {
        // A null from readData gives a null result. Otherwise Gson reads the string, and since
        // nothing here catches its exception, JSON it can't read fails the parse.
        String data = readData(result, response);
        return data == null ? null : new Gson().fromJson(data, BrowserTabParams.class);
    }
}
