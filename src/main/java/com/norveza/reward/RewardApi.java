/*
 * Talks to the reward service in three steps. createRewardOrder asks the server for an order and
 * returns a RewardData carrying the order id, reward id and reward signature. submitReward sends
 * those same fields back, signed. fetchWriterRewards reads the author's reward data for a book.
 * The two static calls build signed, encrypted parameter sets, decode the byte response with
 * M9Util and fill a NetResponse from the HTTP callback, while submitReward runs as a background
 * task and reports through an Android Handler. All three take their hosts from AccountStore under
 * the "spend" group and merge the common parameters last.
 */
package com.norveza.reward;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.norveza.account.manager.AccountManager;
import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.NetResponse;
import com.norveza.android.net.RequestParams;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.CommonParams;
import com.norveza.base.common.MyTask;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.SignHelper;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.NorvezaUrls;
import com.norveza.controller.main.R;
import com.norveza.database.model.UserInfo;
import com.norveza.payment.reward.RewardData;
import com.norveza.security.GeneralSignType;
import com.norveza.security.M9Util;
import com.norveza.security.SecuritySigner;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardApi {

    private static final String TAG = "reward";

    /** 服务端状态码：未修改 */
    private static final int STATE_NOT_MODIFIED = 304;

    /** 服务端状态码：资源已消失 */
    private static final int STATE_ALREADY_REWARDED = 410;

    /**
     * Bundle key under which the RewardResult is stored; receivers must read it back with this
     * exact string, so changing it breaks every reader.
     */
    public static final String REWARD_SUCCESS_EXTRA = "requsetRewardSucess";

    public static final int MSG_REWARD_RESULT = 1;

    /**
     * Parameter names shared by the signing maps and the request params; the same constant feeds
     * both, so the signed key always matches the key actually sent.
     */
    private static final String KEY_USER_ID = "user_id";

    private static final String KEY_BOOK_ID = "bookId";

    private static final String KEY_AUTHOR_ID = "authorId";

    private static final String KEY_SDOU = "sdou";

    private static final String KEY_TIMESTAMP = "timestamp";

    private static final String KEY_SIGN = "sign";

    private static final String KEY_REWARD_ID = "rewardId";

    private static final String KEY_REWARD_SIGN = "rewardSign";

    private static final String KEY_ORDER_ID = "orderId";

    /**
     * 提交打赏请求
     */
    public void submitReward(final RewardData rewardData, final Handler handler) {
        // One RewardResult per call: whichever callback runs fills or marks this same object and
        // hands it to the handler, which is the only way the caller learns the outcome.
        final RewardResult result = new RewardResult();
        MyTask.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The current user's id is both signed and sent as user_id.
                UserInfo info = AccountManager.getInstance().getCurrentUser();
                HttpClient client = HttpClient.getInstance();
                String[] hosts = AccountStore.getInstance().getUrls("spend",
                        NorvezaUrls.getRewardSubmitUrl());
                long timeStamp = System.currentTimeMillis();
                RequestParams params = new RequestParams(false);
                String userId = info.getUserId();
                String bookId = rewardData.getBookId();
                String aothorId = rewardData.getAuthor();
                String sdou = rewardData.getRewardPrice();
                String rewardSign = rewardData.getRewardSign();
                String orderId = rewardData.getOrderId();
                String rewardId = rewardData.getRewardId();
                // The signed set holds user, book, author, sdou, order id, reward id and
                // timestamp, but not rewardSign; rewardSign is sent alongside unsigned, and the
                // computed signature goes out as the sign parameter. The one timeStamp value is
                // used in the map and the params so the two agree.
                HashMap<String, String> signHashMap = new HashMap<>();
                signHashMap.put(KEY_USER_ID, userId);
                signHashMap.put(KEY_BOOK_ID, bookId);
                signHashMap.put(KEY_AUTHOR_ID, aothorId);
                signHashMap.put(KEY_SDOU, sdou);
                signHashMap.put(KEY_ORDER_ID, orderId);
                signHashMap.put(KEY_REWARD_ID, rewardId);
                signHashMap.put(KEY_TIMESTAMP, String.valueOf(timeStamp));
                String sign = SecuritySigner.sign(GeneralSignType.
                        APPEND_BOOK_KEY_TYPE, signHashMap);
                LogUtils.i(TAG, "sign=" + sign);
                params.addParam(KEY_USER_ID, userId);
                params.addParam(KEY_BOOK_ID, bookId);
                params.addParam(KEY_AUTHOR_ID, aothorId);
                params.addParam(KEY_SDOU, sdou);
                params.addParam(KEY_TIMESTAMP, String.valueOf(timeStamp));
                params.addParam(KEY_SIGN, sign);
                params.addParam(KEY_REWARD_SIGN, rewardSign);
                params.addParam(KEY_ORDER_ID, orderId);
                params.addParam(KEY_REWARD_ID, rewardId);
                // Common parameters are merged after all signed fields.
                params.addParams(CommonParams.getCommonParams());
                client.requestString(hosts, params, new HttpCallback() {
                    @Override
                    public void onSuccess(int statusCode, String body) {
                        LogUtils.i(TAG, "statusCode=" + statusCode +
                                ",result=" + body);
                        // The body is parsed into the shared result and two server states are
                        // remapped before posting: 410 becomes 20201 and 304 becomes 20001; any
                        // other state is posted as parsed.
                        result.fromJson(body);
                        if (result.getState() == STATE_ALREADY_REWARDED) {
                            result.setState(20201);
                        } else if (result.getState() ==
                                STATE_NOT_MODIFIED) {

                            result.setState(20001);
                        }
                        postResult(handler, result);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // A transport failure parses nothing and posts the result with state
                        // 10103.
                        LogUtils.e(TAG, String.valueOf(error));
                        result.setState(10103);
                        postResult(handler, result);
                    }
                });

            }
        }, true);
    }

    /** Posts the result to the handler as MSG_REWARD_RESULT under REWARD_SUCCESS_EXTRA. */
    private static void postResult(Handler handler, RewardResult result) {
        // putSerializable requires RewardResult to be Serializable; the receiver reads it from the
        // bundle, not from msg.obj.
        Message msg = new Message();
        msg.what = MSG_REWARD_RESULT;
        Bundle data = new Bundle();
        data.putSerializable(REWARD_SUCCESS_EXTRA, result);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * 获取作者打赏数据
     */
    public static NetResponse<WriterRewardData> fetchWriterRewards
    (final String bookId, final String userId) {

        // The response is returned at the end but written only inside the callback, so it holds a
        // state and result at return only if requestBytes has already run the callback by then.
        final NetResponse<WriterRewardData>
                response = new NetResponse<>();
        final HttpClient client = HttpClient.getInstance();
        String[] hosts = AccountStore.getInstance().getUrls("spend", NorvezaUrls
                .getWriterRewardUrl());

        RequestParams params = new RequestParams(false);
        params.setEncrypt(true);
        // One timestamp string serves both the plain and the encoded parameter.
        String stamp = String
                .valueOf(NetworkUtils.getTimestamp());
        params.addParam(KEY_BOOK_ID, bookId);
        params.addParam(KEY_USER_ID, userId);
        params.addParam(KEY_TIMESTAMP, stamp);

        // The sign is computed from the parameters present at this point, the plain book id, user
        // id and timestamp, before the M9-encoded values or the sign itself are added.
        String sign = SignHelper.buildSign(params
                .getParams(), 1);

        // A second map holds the M9-encoded book id and timestamp under the same keys; it is
        // merged into params and separately signed with m9Sign.
        Map<String, String> pram = new HashMap<String, String>();
        pram.put(KEY_BOOK_ID, M9Util.m9Encode(bookId));
        pram.put(KEY_TIMESTAMP, M9Util.m9Encode(stamp));

        params.addParams(pram);

        String m9 = SecuritySigner.m9Sign(pram);

        SignHelper.checkM9Sign(params.getParams(),
                m9);

        // The sign is added only after both signing steps, so it is not part of either signed
        // input.
        params.addParam(KEY_SIGN, sign);
        params.addParams
                (CommonParams
                        .getCommonParams());
        client.requestBytes
                (hosts, params, new HttpCallback() {
                    @Override
                    public void onSuccess(int statusCode, byte[] result) {
                        // The byte body is decoded to JSON text first. A state of 200 yields a
                        // WriterRewardData parsed by Gson from the data field; any other state,
                        // including a missing one that optInt reads as 0, becomes 10006. The
                        // server message is copied in both cases.
                        String json = M9Util.getDecodeData(result);
                        LogUtils.i
                                (TAG,
                                        "onSucceed() statusCode=" + statusCode +
                                                ",result=" + json);
                        try {
                            JSONObject object = new JSONObject(json);
                            int state = object.optInt
                                    ("state");
                            if (200 == state) {
                                response.setState(200);
                                Gson gson = new Gson();
                                WriterRewardData rewardData = gson.fromJson
                                        (object.optString
                                                ("data"), WriterRewardData
                                                .class);
                                response.setResult(rewardData);
                            } else {
                                response.setState(10006);
                            }
                            response.setMsg(object.optString
                                    ("message"));
                        } catch (JSONException e) {
                            // Unparsable JSON maps to 10005 with the localized parser-error text
                            // in place of the server message.
                            LogUtils.e
                                    (TAG, String.valueOf(e));
                            response.setState
                                    (10005);
                            response.setMsg(NorvezaApplication
                                    .getAppContext().getString(com.norveza
                                            .controller.main.R
                                            .string.msg_exception_parser));
                        }
                    }

                    @Override
                    public void onFailure
                            (Throwable throwable) {
                        // A network failure maps to 10103 with the localized network-error text.
                        response.setState(10103);
                        response.setMsg(NorvezaApplication
                                .getAppContext().getString(com.norveza
                                        .controller.main.R.string.net_error_text));
                    }
                });
        return response;
    }

    /**
     * 创建打赏订单
     */
    public static
    NetResponse<RewardData> createRewardOrder(final String bookId,
                                              final int money, final
                                              String userId, final String
                                                      authorId) {

        // Same fill-by-callback contract as fetchWriterRewards.
        final NetResponse<RewardData>
                response = new NetResponse<>();
        final HttpClient client = HttpClient.getInstance();
        String[] hosts = AccountStore.getInstance().getUrls("spend", NorvezaUrls
                .getRewardOrderUrl());

        RequestParams params = new RequestParams(false);
        params.setEncrypt(true);
        // The signed set here is book id, user id, sdou and timestamp. sdou is money as a decimal
        // string, so money 50 is sent as "50" and later stored as the reward price "50".
        params.addParam(KEY_BOOK_ID, bookId);
        params.addParam(KEY_USER_ID, userId);
        params.addParam(KEY_SDOU, String
                .valueOf(money));
        params.addParam(KEY_TIMESTAMP,
                String.valueOf(NetworkUtils.getTimestamp()));
        String sign = SignHelper.buildSign(params.getParams(), 1);
        SignHelper.checkSign(params.getParams());
        params.addParam(KEY_SIGN, sign);
        Map<String, String> pram = CommonParams
                .getCommonParams();
        // user_id is removed from the common parameters before merging, so that map cannot supply
        // a second user_id beside the signed userId argument.
        pram.remove(KEY_USER_ID);
        params.addParams(pram);
        client.requestBytes(hosts,
                params, new HttpCallback() {
                    @Override
                    public void onSuccess(int statusCode, byte[] result) {
                        String json = M9Util.getDecodeData(result);
                        LogUtils.i
                                (TAG,
                                        "onSucceed() statusCode=" + statusCode +
                                                ",result=" + json);
                        try {
                            JSONObject object = new JSONObject(json);
                            int state = object.optInt
                                    ("state");
                            if (200 == state) {
                                // On state 200 the data field must be a JSON object; getJSONObject
                                // throws if it is absent, which lands in the 10005 branch. The
                                // RewardData takes its order id from transactionId, its reward id
                                // from rewardId and its reward sign from sign, plus the caller's
                                // authorId and money: the fields submitReward later sends.
                                JSONObject dataObj = object
                                        .getJSONObject("data");

                                response.setState(200);
                                RewardData data = new RewardData();
                                data.setOrderId(dataObj
                                        .optString("transactionId"));
                                data.setRewardId
                                        (dataObj.optString("rewardId"));
                                data.setRewardSign(dataObj
                                        .optString("sign"));
                                data.setAuthor(authorId);
                                data.setRewardPrice(String.valueOf(money));

                                response.setResult(data);
                            } else {
                                // A non-200 state leaves the result unset.
                                response.setState(10006);
                            }
                            response.setMsg(object.optString
                                    ("message"));
                        } catch (JSONException e) {
                            LogUtils.e
                                    (TAG, String.valueOf(e));
                            response.setState
                                    (10005);
                            response.setMsg(NorvezaApplication
                                    .getAppContext().getString(com.norveza
                                            .controller.main.R
                                            .string.msg_exception_parser));
                        }
                    }

                    @Override
                    public void onFailure
                            (Throwable throwable) {
                        response.setState(10103);
                        response.setMsg(NorvezaApplication
                                .getAppContext().getString(com.norveza
                                        .controller.main.R.string.net_error_text));
                    }
                });
        return response;
    }
}
