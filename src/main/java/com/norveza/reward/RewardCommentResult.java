/*
 * Parses a reply string into a status and a message, plus the comment's id, level, level text,
 * publish time and text when a data object is present. The predicate methods compare the status
 * with four fixed codes. A caller can therefore branch on success, login, signature or expiry
 * after one parse.
 */
package com.norveza.reward;

import org.json.JSONObject;

/**
 * The server's reply to a reward comment or reply: its status and message, and the comment it made.
 */
public class RewardCommentResult {

    /**
     * A status missing from the reply reads as 0, which matches none of these codes, so every
     * predicate below returns false.
     */
    private static final int STATUS_OK = 200;
    private static final int STATUS_NEED_LOGIN = 401;
    private static final int STATUS_SIGN_FAILED = 403;
    private static final int STATUS_REWARD_EXPIRED = 410;

    private int status;
    private String message;
    private String id;
    private int level;
    private String levelMsg;
    private String pubTime;
    private String comment;

    /** The parsed reply; a body that is no JSON gives null. */
    public static RewardCommentResult fromJson(String json) {
        // Any exception raised while parsing, not only a JSON error, is caught and turned into
        // null. Callers must check for null before using the result.
        try {
            JSONObject object = new JSONObject(json);
            RewardCommentResult result = new RewardCommentResult();
            result.status = object.optInt("status");
            result.message = object.optString("message");
            JSONObject data = object.optJSONObject("data");
            // Without a data object, the comment fields stay null and the level stays 0. Missing
            // keys inside a data object give empty strings and 0.
            if (data != null) {
                result.id = data.optString("mid");
                result.level = data.optInt("level");
                result.levelMsg = data.optString("levelMsg");
                result.pubTime = data.optString("pubTime");
                result.comment = data.optString("comment");
            }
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

    public String getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public String getLevelMsg() {
        return levelMsg;
    }

    public String getPubTime() {
        return pubTime;
    }

    public String getComment() {
        return comment;
    }
}
