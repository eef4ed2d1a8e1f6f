/*
 * Builds a signed request for a comment on a sent reward and posts it to the reward-comment URL of
 * the "spend" host group. The answer becomes a RewardCommentResult. send returns whatever execute
 * gives, and parseResult copies the answer's status and message into that response first.
 */
package com.norveza.reward.request;

import com.norveza.account.manager.AccountUtils;
import com.norveza.android.net.NetRequestTask;
import com.norveza.android.net.NetResponse;
import com.norveza.android.net.RequestParams;
import com.norveza.base.common.CommonParams;
import com.norveza.base.model.store.AccountStore;
import com.norveza.common.NorvezaUrls;
import com.norveza.reward.RewardCommentResult;
import com.norveza.reward.model.RewardCommentInfo;
import com.norveza.security.GeneralSignType;
import com.norveza.security.SecuritySigner;

/**
 * Posts a comment on a sent reward and waits for the answer; its status becomes the code.
 */
public class RewardCommentTask extends NetRequestTask<RewardCommentResult> {

    private final RewardCommentInfo mInfo;

    public RewardCommentTask(RewardCommentInfo info) {
        mInfo = info;
    }

    public NetResponse<RewardCommentResult> send() {
        return execute();
    }

    @Override
    protected String[] getUrls() {
        return AccountStore.getInstance().getUrls("spend", NorvezaUrls.getRewardCommentUrl());
    }

    @Override
    protected RequestParams getRequestParams() {
        RequestParams params = new RequestParams(false);
        params.addParam("user_id", AccountUtils.getUserId());
        params.addParam("id", mInfo.getRewardId());
        params.addParam("bookId", mInfo.getBookId());
        // The timestamp is in whole seconds. It is added before the sign, so it is one of the
        // signed values.
        params.addParam("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // The sign covers only the parameters present at this point (user_id, id, bookId and
        // timestamp), with their values joined in sorted key order. text, anonymous and the common
        // parameters are added afterwards and are not part of it.
        params.addParam("sign", SecuritySigner.sign(params.getParams(), GeneralSignType.APPEND_BOOK_KEY_TYPE));
        params.addParam("text", mInfo.getComment());
        params.addParam("anonymous", mInfo.isAnonymous() ? "1" : "0");
        params.addParams(CommonParams.getCommonParams());
        return params;
    }

    /** The answer's status is the code and its message the message; a body that is no JSON keeps the code. */
    @Override
    protected RewardCommentResult parseResult(String result, NetResponse<RewardCommentResult> response) {
        try {
            org.json.JSONObject root = new org.json.JSONObject(result);
            // optInt gives 0 when "status" is missing or not a number.
            response.setCode(root.optInt("status"));
            response.setMsg(root.optString("message"));
        } catch (Exception e) {
            // If the body is not a JSON object, the result is null and the code and message are
            // left untouched.
            return null;
        }
        // The same body is parsed a second time, by RewardCommentResult.fromJson.
        return RewardCommentResult.fromJson(result);
    }
}
