/*
 * Sends a gift. buildRequestParams signs the user, book, gift and price together with a timestamp,
 * getUrls picks the "andapi" host group for the send path, and parseResult hands the answer's data
 * to GiftResult.parse. buildRequestParams is static, so the same signed set can be built without a
 * task.
 */
package com.norveza.reward.task;

import com.norveza.account.manager.AccountUtils;
import com.norveza.android.net.NetRequestTask;
import com.norveza.android.net.NetResponse;
import com.norveza.android.net.RequestParams;
import com.norveza.base.common.CommonParams;
import com.norveza.base.model.store.AccountStore;
import com.norveza.reward.model.GiftResult;
import com.norveza.reward.model.RewardRequest;
import com.norveza.security.GeneralSignType;
import com.norveza.security.SecuritySigner;

/**
 * Sends a gift to a book's author from the user's balance; the answer's status is the code and
 * its "data" the gift result.
 */
public class RewardSendTask extends NetRequestTask<GiftResult> {

    private static final String PATH = "/api/reward/gift/send";

    private final RewardRequest mRequest;

    public RewardSendTask(RewardRequest request) {
        mRequest = request;
    }

    /** The signed gift parameters, also sent with a recharge order that ends in this gift. */
    public static RequestParams buildRequestParams(RewardRequest request) {
        RequestParams params = new RequestParams(false);
        params.addParam("user_id", AccountUtils.getUserId());
        params.addParam("bookId", request.getBookId());
        params.addParam("giftId", request.getGiftId());
        params.addParam("price", request.getPrice());
        // The timestamp is in seconds. It is added before signing, so the sign covers it.
        params.addParam("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // The sign covers the sorted values of user_id, bookId, giftId, price and timestamp with
        // the book key. The common parameters are added after it and are not signed.
        String sign = SecuritySigner.sign(params.getParams(), GeneralSignType.APPEND_BOOK_KEY_TYPE);
        params.addParam("sign", sign);
        params.addParams(CommonParams.getCommonParams());
        return params;
    }

    @Override
    protected String[] getUrls() {
        return AccountStore.getInstance().getUrls("andapi", PATH);
    }

    @Override
    protected RequestParams getRequestParams() {
        // Each call builds a new set, with the current timestamp and a sign to match it.
        return buildRequestParams(mRequest);
    }

    @Override
    protected GiftResult parseResult(String result, NetResponse<GiftResult> response) {
        // When there is no data the result is null. GiftResult.parse also gives null for empty or
        // broken JSON.
        String data = readData(result, response);
        return data == null ? null : GiftResult.parse(data);
    }
}
