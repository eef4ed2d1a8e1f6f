/*
 * Builds and posts the signed form requests for reward comments and for replies to reward
 * comments, and reports each reply to a Handler supplied by the caller. Each request carries two
 * signatures: a sign over the core ids and a timestamp, and a reward sign over user and device
 * fields, keyed with the secret cached by UpdateSecreteTransation, plus app parameters built from
 * those same fields. The secret is read at call time, so it has to be cached first, as
 * RewardCommentDialog does. Server replies are parsed with RewardCommentResult.fromJson and posted
 * as messages on the given Handler.
 */
package com.norveza.reward;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.norveza.account.manager.AccountManager;
import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.RequestParams;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.CommonParams;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.NorvezaUrls;
import com.norveza.database.model.UserInfo;
import com.norveza.developer.QaConfigLoader;
import com.norveza.net.transaction.UpdateSecreteTransation;
import com.norveza.security.GeneralSignType;
import com.norveza.security.SecuritySigner;

/**
 *
 * 发送评论数据模型上传
 */
public class RewardCommentModel {
    /**
     * Message code for comment results; RewardCommentDialog handles 200 as this result.
     */
    public static final int MSG_COMMENT_OK = 200;
    /**
     * Message code sent for reply results, on both success and error.
     */
    public static final int MSG_REPLY_OK = 201;
    public static final int MSG_REPLY_EXTRA = 202;

    private static final String TAG = "RewardCommentModel";

    private static final int MSG_BASE_CODE = 180;

    public static final int MIN_LENGTH = 6;
    public static final int MAX_LENGTH = 48;

    public static final int TIMEOUT_VALUE = 600;
    public static final String SOURCE = "dashang";

    /**
     * When true, each request also carries debug=android.
     */
    private static final boolean DEBUG = QaConfigLoader.DEBUG;


    /**
     * Maps null and "" to "", so optional fields are sent as empty strings instead of null: null
     * gives "", and "abc" stays "abc".
     */
    private static String emptyIfNull(String value) {
        return TextUtils.isEmpty(value)?"":value;
    }

    /**
     * Called by the dialog on a background task; it reads the account, device ids and cached
     * secret at call time. Both outcomes post a MSG_COMMENT_OK message whose obj is a
     * RewardCommentResult.
     */
    public void sendRewardComment(final RewardCommentRequest vo, final Handler handler) {
        final UserInfo info = AccountManager.getInstance().getUserInfo();
        final HttpClient client = HttpClient.getInstance();
        // URL list from AccountStore under the spend key, built around the reward comment URL;
        // HttpClient.post takes the whole array.
        String[] spendLinks = AccountStore.getInstance().getUrls("spend", NorvezaUrls.getRewardCommentUrl());

        final String deviceId = CommonParams.getSn(NorvezaApplication.getAppContext());
        final String imei = CommonParams.getImei();
        final String secret = UpdateSecreteTransation.getSecret();

        RequestParams params = new RequestParams(false);
        // info is used without a null check, so a user must be present when this runs.
        params.put("user_id", info.getUserId());
        params.put("id", vo.getId());
        // Seconds rather than milliseconds: 12,345 ms becomes "12".
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("authorId", vo.getAuthorId());
        params.put("bookId", vo.getBookId());
        // The sign covers only the five keys put so far; keys added below are outside it, so
        // adding a field above this line changes the signature.
        String signature = SecuritySigner.generateSign(GeneralSignType.APPEND_BOOK_KEY_TYPE, params.getParams());
        params.put("sign", emptyIfNull(signature));

        // A separate map holds the fields the reward sign is computed over; its sn, imei, appid
        // and app_time are copied into params below, so the server receives the same values.
        RequestParams rewardParams = new RequestParams(false);
        rewardParams.put("sq_uid", emptyIfNull(info.getUserId()));
        rewardParams.put("sn", emptyIfNull(deviceId));
        rewardParams.put("imei", emptyIfNull(imei));
        rewardParams.put("appid", RewardConstants.APP_ID);
        // One appTime string serves both maps, so the copy in params matches what was signed.
        final String appTime = System.currentTimeMillis() / 1000 + "";
        rewardParams.put("app_time", appTime);

        String rewardSign = SecuritySigner.generateRewardSign(rewardParams.getParams(), emptyIfNull(secret));
        String appParms = SecuritySigner.generateAppSignParams(rewardParams.getParams());

        params.put("rewardSign", emptyIfNull(rewardSign));
        params.put("appSignParms", emptyIfNull(appParms));

        params.put("sn", emptyIfNull(deviceId));
        params.put("imei", emptyIfNull(imei));
        params.put("appid", RewardConstants.APP_ID);
        params.put("app_time", appTime);
        //参数
        params.put("title", emptyIfNull(vo.getTitle()));
        params.put("author", emptyIfNull(vo.getAuthor()));
        params.put("text", emptyIfNull(vo.getContent()));

        // SOURCE is a non-empty constant, so emptyIfNull leaves it as it is.
        params.put("source", emptyIfNull(SOURCE));
        params.put("sq_name", emptyIfNull(info.getNickName()));
        params.put("appVer", CommonParams.getAppVersion());
        params.put("placeid", CommonParams.getPlaceId());
        if (DEBUG) {
            params.put("debug", "android");
        }
        client.post(spendLinks, params, new HttpCallback() {

            @Override
            public void onError(Throwable error) {
                LogUtils.d(TAG, "statusCode=" + error);
                Message msg = new Message();
                msg.what = MSG_COMMENT_OK;
                // A result with no status reads as a failed send, so the user is told.
                msg.obj = new RewardCommentResult();
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(int statusCode, String result) {
                LogUtils.d(TAG, "statusCode=" + statusCode + ",result=" + result);
                // Parsing is left to RewardCommentResult.fromJson, and whatever it returns is
                // posted as the message obj.
                RewardCommentResult rewardCommentResult = RewardCommentResult.fromJson(result);
                Message msg = new Message();
                msg.what =MSG_COMMENT_OK;
                msg.obj = rewardCommentResult;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 回复打赏评论
     */
    public void sendReplyReward(final ReplyRewardData replyData, final Handler handler) {
        final UserInfo info = AccountManager.getInstance().getUserInfo();
        final HttpClient client = HttpClient.getInstance();
        String[] spendLinks = AccountStore.getInstance().getUrls("spend", NorvezaUrls.getReplyRewardUrl());

        final String deviceId = CommonParams.getSn(NorvezaApplication.getAppContext());
        final String imei = CommonParams.getImei();
        final String secret = UpdateSecreteTransation.getSecret();

        RequestParams params = new RequestParams(false);
        params.put("user_id", info.getUserId());
        params.put("id", replyData.getRewardID());
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("authorId", replyData.getAuthorID());
        params.put("bookId", replyData.getBookID());
        String signature = SecuritySigner.generateSign(GeneralSignType.APPEND_BOOK_KEY_TYPE, params.getParams());
        params.put("sign", emptyIfNull(signature));

        RequestParams rewardParams = new RequestParams(false);
        rewardParams.put("sq_uid", emptyIfNull(info.getUserId()));
        rewardParams.put("sn", emptyIfNull(deviceId));
        rewardParams.put("imei", emptyIfNull(imei));
        rewardParams.put("appid", RewardConstants.APP_ID);
        final String appTime = System.currentTimeMillis() / 1000 + "";
        rewardParams.put("app_time", appTime);

        String rewardSign = SecuritySigner.generateRewardSign(rewardParams.getParams(), emptyIfNull(secret));
        String appParms = SecuritySigner.generateAppSignParams(rewardParams.getParams());

        params.put("rewardSign", emptyIfNull(rewardSign));
        params.put("appSignParms", emptyIfNull(appParms));

        params.put("sn", emptyIfNull(deviceId));
        params.put("imei", emptyIfNull(imei));
        params.put("appid", RewardConstants.APP_ID);
        params.put("app_time", appTime);
        //参数
        params.put("title", emptyIfNull(replyData.getBookName()));
        params.put("author", emptyIfNull(replyData.getAuthorName()));
        params.put("text", emptyIfNull(replyData.getMessage()));

        params.put("source", emptyIfNull(SOURCE));
        params.put("sq_name", emptyIfNull(info.getNickName()));
        params.put("root_mid", emptyIfNull(replyData.getCommentID()));
        params.put("root_uc_uid", emptyIfNull(replyData.getUserID()));
        params.put("root_sm_uid", emptyIfNull(replyData.getRootSmUid()));
        params.put("appVer", CommonParams.getAppVersion());
        params.put("placeid", CommonParams.getPlaceId());
        if (DEBUG) {
            params.put("debug", "android");
        }
        client.post(spendLinks, params, new HttpCallback() {

            @Override
            public void onError(Throwable error) {
                LogUtils.e(TAG, "statusCode=" + error);
                Message msg = new Message();
                msg.what = MSG_REPLY_OK;
                // Unlike the comment request, a network error here posts a null obj rather than an
                // empty result.
                msg.obj = null;
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(int statusCode, String result) {
                LogUtils.d(TAG, "statusCode=" + statusCode + ",result=" + result);
                RewardCommentResult rewardCommentResult = RewardCommentResult.fromJson(result);
                Message msg = new Message();
                msg.what = MSG_REPLY_OK;
                msg.obj = rewardCommentResult;
                handler.sendMessage(msg);
            }
        });
    }

}
