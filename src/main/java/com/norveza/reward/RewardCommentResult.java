package com.norveza.reward;

import org.json.JSONObject;

/**
 * The server's reply to a reward comment or reply: its status and message.
 */
public class RewardCommentResult {

    private static final int STATUS_OK = 200;
    private static final int STATUS_NEED_LOGIN = 401;
    private static final int STATUS_SIGN_FAILED = 403;
    private static final int STATUS_REWARD_EXPIRED = 410;

    private int status;
    private String message;

    /** The parsed reply; a body that is no JSON gives null. */
    public static RewardCommentResult fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            RewardCommentResult result = new RewardCommentResult();
            result.status = object.optInt("status");
            result.message = object.optString("message");
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean succeed() {
        return status == STATUS_OK;
    }

    public boolean isNeedLogin() {
        return status == STATUS_NEED_LOGIN;
    }

    public boolean signVerifiedFailed() {
        return status == STATUS_SIGN_FAILED;
    }

    public boolean isRewardBookExpire() {
        return status == STATUS_REWARD_EXPIRED;
    }
}
