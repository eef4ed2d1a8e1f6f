/*
 * Fetches the writer's level data. fetchLevelInfo signs the user_id and timestamp parameters, adds
 * the signature and the shared common parameters, and posts to the URLs that AccountStore gives
 * for "ognv". The callbacks fill one ApiResponse, which the method returns. onError marks failure,
 * while onSuccess decodes the bytes and hands the text to parseLevelResponse, which stores a
 * WriterLevelInfo under DATA_KEY together with the state and message. isNull and emptyIfNull treat
 * null, "" and the text "null" alike.
 */
package com.norveza.writer;

import android.text.TextUtils;

import com.norveza.account.manager.AccountUtils;
import com.norveza.android.net.ApiResponse;
import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.RequestParams;
import com.norveza.android.utils.CommonUtils;
import com.norveza.base.common.CommonParams;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.SignHelper;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.NorvezaUrls;
import com.norveza.security.GeneralSignType;
import com.norveza.security.M9Util;
import com.norveza.writer.bean.ApplyText;
import com.norveza.writer.bean.WriterLevelInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作者端-写手积分等级模块业务交互类
 */

public class WriterLevelModel {

    public static final String DATA_KEY = "data";

    private static final String TAG = CommonUtils.buildTag("WriterPointModel");

    public ApiResponse fetchLevelInfo() {
        String userId = AccountUtils.getUserId();
        String time = NetworkUtils.getTimestamp().toString();

        HttpClient httpClient = HttpClient.getInstance();

        String[] signUrl = AccountStore.getInstance().getUrls(
                "ognv", NorvezaUrls.getBaseUrl());

        RequestParams requestParams = new RequestParams(false);
        requestParams.setSignEnabled(true);
        // emptyIfNull turns a missing user id or timestamp into "", so the values being signed are
        // never null.
        requestParams.add("user_id", emptyIfNull(userId));
        requestParams.add("timestamp", emptyIfNull(time));
        // The signature is computed before encodeParams, before "sign" is added and before the
        // common parameters are merged. It therefore covers only the unencoded user_id and
        // timestamp.
        String sign = SignHelper.sign(requestParams.getParams(), GeneralSignType.APPEND_WRITER_KEY_TYPE, 1);
        SignHelper.encodeParams(requestParams.getParams());

        requestParams.add("sign", sign);
        HashMap<String, String> commonParams = CommonParams.getParams();
        // user_id is removed from the common set so that addAll cannot bring in a second user_id
        // besides the signed one.
        commonParams.remove("user_id");
        requestParams.addAll(commonParams);

        final ApiResponse resultInfo = new ApiResponse();

        // resultInfo is filled only inside these callbacks. It is returned right after post, so
        // its fields carry the outcome only if a callback has already run.
        httpClient.post(signUrl, requestParams, new HttpCallback() {
            @Override
            public void onError(Throwable throwable) {
                resultInfo.setSuccess(false);
                // On error, only the success flag and error code are set; nothing is stored under
                // DATA_KEY.
                resultInfo.setErrCode(String.valueOf(10103));
            }

            @Override
            public void onSuccess(int event, byte[] err) {
                String jsonString = M9Util.m9Decode(err);
                parseLevelResponse(jsonString, resultInfo);
            }
        });

        return resultInfo;
    }

    private void parseLevelResponse(final String jsonString, ApiResponse resultInfo) {
        // Null, empty or "null" text returns at once and leaves resultInfo as it was.
        if (!isNull(jsonString)) {
            LogUtils.d(TAG, "jsonString:" + jsonString);
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                // 处理状态码
                String state = jsonObject.optString("state");
                String message = jsonObject.optString("message");

                // 处理业务数据
                JSONObject dataObj = jsonObject.optJSONObject(DATA_KEY);
                // levelInfo stays null when the response has no data object, and that null is
                // still stored under DATA_KEY.
                WriterLevelInfo levelInfo = null;
                if (null != dataObj) {
                    levelInfo = new WriterLevelInfo();

                    int chapterNum = dataObj.optInt(WriterConstants.KEY_IS_UPGRADE);
                    int wordNum = dataObj.optInt(WriterConstants.KEY_UPGRADE_STATUS);
                    String failureInfo = dataObj.optString(WriterConstants.KEY_FAILURE_INFO);
                    int score = dataObj.optInt(WriterConstants.KEY_SCORE);
                    int level = dataObj.optInt(WriterConstants.KEY_LEVEL);
                    int likeNum = dataObj.optInt(WriterConstants.KEY_INTEGRA);

                    JSONObject levelExt = dataObj.optJSONObject(WriterConstants.KEY_LEVEL_EXT);
                    // Without levelExt, commentNum stays 0 and upgradeInfo stays "", the same
                    // values that optInt and optString give for a missing key.
                    int commentNum = WriterConstants.NUM_ZERO_A;
                    String upgradeInfo = "";
                    if (null != levelExt) {
                        commentNum = levelExt.optInt(WriterConstants.KEY_LEVEL_SECOND);
                        upgradeInfo = levelExt.optString(WriterConstants.KEY_UPGRADE_INFO);
                    }

                    // optJSONArray gives null when aqText is missing or is not an array, and the
                    // reward list then stays empty.
                    JSONArray rewardArr = dataObj.optJSONArray(WriterConstants.KEY_AQ_TEXT);
                    ArrayList<ApplyText> rewardList = new ArrayList<>();
                    if (null != rewardArr) {
                        int rewardLen = rewardArr.length();
                        for (int i = WriterConstants.NUM_ZERO_A; i < rewardLen; i++) {
                            // getJSONObject throws if an element is not an object. The catch below
                            // then skips every resultInfo setter, so one bad element loses the
                            // whole response.
                            JSONObject reward = rewardArr.getJSONObject(i);
                            ApplyText rewardInfo = new ApplyText();
                            String text = reward.optString(WriterConstants.KEY_TEXT);
                            String url = reward.optString(WriterConstants.KEY_URL);
                            String type = reward.optString(WriterConstants.KEY_TYPE);
                            rewardInfo.setText(text);
                            rewardInfo.setUrl(url);
                            rewardInfo.setType(type);
                            rewardList.add(rewardInfo);
                        }
                    }

                    levelInfo.setChapterNum(chapterNum);
                    levelInfo.setWordNum(wordNum);
                    levelInfo.setFailureInfo(failureInfo);
                    levelInfo.setScore(score);
                    levelInfo.setLevel(level);
                    levelInfo.setLikeNum(likeNum);
                    levelInfo.setCommentNum(commentNum);
                    levelInfo.setUpgradeInfo(upgradeInfo);
                    levelInfo.setRewardList(rewardList);
                }

                resultInfo.setErrCode(state);
                resultInfo.setErrMsg(message);
                // Success requires state to be exactly the text "200"; an absent state reads as ""
                // and counts as failure.
                resultInfo.setSuccess(TextUtils.equals(state, String.valueOf(200)));
                resultInfo.putData(DATA_KEY, levelInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isNull(String jsonString) {
        // Example: null, "" and "null" give true, while " " and "NULL" give false.
        return TextUtils.isEmpty(jsonString) || TextUtils.equals("null", jsonString);
    }

    private String emptyIfNull(final String param) {
        return isNull(param) ? "" : param;
    }

}
