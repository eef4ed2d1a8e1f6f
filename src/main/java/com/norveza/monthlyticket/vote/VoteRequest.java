package com.norveza.monthlyticket.vote;

import com.google.gson.Gson;
import com.norveza.account.manager.AccountUtils;
import com.norveza.android.net.NetRequestTask;
import com.norveza.android.net.NetResponse;
import com.norveza.android.net.RequestParams;
import com.norveza.base.common.CommonParams;
import com.norveza.base.model.store.AccountStore;
import com.norveza.monthlyticket.vote.rank.VoteRankData;
import com.norveza.security.GeneralSignType;
import com.norveza.security.SecuritySigner;

/**
 * Loads a book's ticket standing for the vote dialogs: type 0 month tickets, 1 recommend
 * tickets. The answer's status is the code and its "data" the standing.
 */
public class VoteRequest extends NetRequestTask<VoteRankData> {

    private static final String PATH = "/api/ticket/rank";

    private final String mBookId;
    private final int mType;

    public VoteRequest(String bookId, int type) {
        mBookId = bookId;
        mType = type;
    }

    @Override
    protected String[] getUrls() {
        return AccountStore.getInstance().getUrls("andapi", PATH);
    }

    @Override
    protected RequestParams getRequestParams() {
        RequestParams params = new RequestParams(false);
        params.addParam("user_id", AccountUtils.getUserId());
        params.addParam("bookId", mBookId);
        params.addParam("type", String.valueOf(mType));
        params.addParam("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        params.addParam("sign", SecuritySigner.sign(params.getParams(), GeneralSignType.APPEND_BOOK_KEY_TYPE));
        params.addParams(CommonParams.getCommonParams());
        return params;
    }

    @Override
    protected VoteRankData parseResult(String result, NetResponse<VoteRankData> response) {
        String data = readData(result, response);
        return data == null ? null : new Gson().fromJson(data, VoteRankData.class);
    }
}
