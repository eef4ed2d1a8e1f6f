/*
 * Sends a review application for a book and turns the decoded reply into an ApiResponse.
 * submitApply builds encrypted parameters (user id, timestamp, book id), signs exactly those
 * three, appends the common parameters minus their user_id, and hands them to HttpClient. The
 * callbacks fill the same ApiResponse the method returns: parseApplyResponse sets code, message
 * and success from the JSON, and a transport failure sets code 10103.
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
import com.norveza.security.M9Util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起评审申请
 */
public class WriterApplyModel {

    private static final String TAG = CommonUtils.getLogTag("WriterApplyModel");

    public ApiResponse submitApply(final String bookId) {

        String userId = AccountUtils.getUserId();
        String currentTime = NetworkUtils.getTimestamp().toString();
        String[] urls = AccountStore.getInstance().getUrls(
                "ognv", NorvezaUrls.getWriterApplyPath());
        RequestParams params = new RequestParams(false);
        params.setEncrypted(true);
        // 设置请求参数
        params.put(WriterRequestKeys.KEY_USER_ID, valueOrEmpty(userId));
        params.put(WriterRequestKeys.KEY_TIMESTAMP,
                valueOrEmpty(currentTime));
        // All three values pass through valueOrEmpty, so null, empty or the text "null" are sent
        // as empty strings.
        params.put(WriterRequestKeys.KEY_BOOK_ID, valueOrEmpty(bookId));
        // 签名
        final String sign = SignHelper.sign(params.getParams(),
                1);
        SignHelper
                .logParams(params.getParams());
        // The signature covers only the three parameters put before the sign call; sign and the
        // common parameters are added afterwards, so a new signed field must be put before
        // signing.
        params.put(WriterRequestKeys.KEY_SIGN, sign);
        // 添加公共参数
        HashMap<String, String> commonParams = CommonParams.getCommonParams();
        // 剔除掉公共参数中的user_id
        commonParams.remove(WriterRequestKeys.KEY_USER_ID);
        // user_id is removed from the common map first so putAll cannot replace the user_id that
        // was signed.
        params.putAll(commonParams);

        // Returned to the caller as-is; its fields are set only inside the callbacks below.
        final ApiResponse response = new ApiResponse();

        HttpClient httpClient = HttpClient.getInstance();
        httpClient.request(urls, params, new HttpCallback() {
            @Override
            public void onSuccess(int status, byte[] data) {
                // 解码
                String jsonString = M9Util.m9Decode(data);
                // The body is decoded with M9Util before parsing; a decoded result that is empty
                // or the text "null" leaves the response untouched.
                parseApplyResponse(jsonString, response);
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Failure sets success false and the fixed code 10103, with no message.
                response.setSuccess(false);
                response.setErrCode(String.valueOf(10103));
            }
        });
        return response;
    }

    private void parseApplyResponse(String jsonString,
                                    ApiResponse response) {
        if (!isNull(jsonString)) {
            LogUtils.d(TAG, "jsonString:" + jsonString);
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(jsonString);
                String code = jsonObject.optString("state");
                String message = jsonObject.optString("message");
                response.setErrCode(code);
                response.setErrMsg(message);
                // Success only when state is "200"; e.g. state "500" keeps code and message but
                // leaves success false, and a missing state reads as an empty string from
                // optString, also giving false.
                response.setSuccess(TextUtils.equals(code, String.valueOf(200)));
            } catch (JSONException e) {
                // A malformed body leaves the response with whatever fields it already had.
                e.printStackTrace();
            }
        }
    }

    private boolean isNull(String text) {
        // Treats the four-letter text "null" the same as null or empty.
        return TextUtils.isEmpty(text) || "null".equals(text);
    }

    private String valueOrEmpty(String text) {
        if (!isNull(text)) {
            return text;
        }
        return "";
    }

}
