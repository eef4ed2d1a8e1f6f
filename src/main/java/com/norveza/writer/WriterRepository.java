/*
 * Keeps the writer info from the latest successful level request in a static field shared by every
 * instance, and sends the agreement-review request. requestWriterInfo() asks WriterLevelModel for
 * level info, converts a WriterLevelInfo into a WriterInfo and caches it. The callback variant
 * runs that request and reports either the cache or the error message. requestAgreementReview
 * signs the user id and timestamp, adds the common parameters, posts to the writer agreement path
 * and fills an ApiResponse from the decoded JSON reply.
 */
package com.norveza.writer;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.account.manager.AccountUtils;
import com.norveza.android.net.ApiResponse;
import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.RequestParams;
import com.norveza.base.common.CommonParams;
import com.norveza.writer.bean.WriterLevelInfo;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.SignHelper;
import com.norveza.base.model.store.AccountStore;
import com.norveza.common.NorvezaUrls;
import com.norveza.security.GeneralSignType;
import com.norveza.security.M9Util;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The author's data: the writer info last fetched from the server, and the author's requests
 * (writer info, agreement review).
 */
public class WriterRepository {

    /**
     * Static, so every WriterRepository sees the same value; it is replaced only by a successful
     * request whose data is a WriterLevelInfo.
     */
    private static WriterInfo sWriterInfo;

    /** The writer info of the last successful request, or null before one. */
    public WriterInfo getWriterInfo(Context context) {
        return sWriterInfo;
    }

    /** Fetches the writer's level info and hands the WriterInfo (or the error text) to the callback. */
    public void requestWriterInfo(Context context, WriterPresenter.Callback callback) {
        ApiResponse response = requestWriterInfo();
        if (response.isSuccess()) {
            // This passes the cache, so a success whose data is not a WriterLevelInfo hands over
            // the earlier value, which may be null.
            callback.onSuccess(sWriterInfo);
        } else {
            callback.onError(response.getErrMsg());
        }
    }

    public ApiResponse requestWriterInfo() {
        ApiResponse response = new WriterLevelModel().fetchLevelInfo();
        Object data = response.getValue(WriterLevelModel.DATA_KEY);
        // Both checks must hold; otherwise the cache keeps its old value and the response is still
        // returned for the caller to inspect.
        if (response.isSuccess() && data instanceof WriterLevelInfo) {
            WriterLevelInfo levelInfo = (WriterLevelInfo) data;
            WriterInfo info = new WriterInfo();
            info.setLevel(levelInfo.getLevel());
            // The numeric score becomes text, e.g. 150 becomes "150".
            info.setScore(String.valueOf(levelInfo.getScore()));
            info.setUpgradeInfo(levelInfo.getUpgradeInfo());
            sWriterInfo = info;
        }
        return response;
    }

    /** Asks the server to review the author's signed agreement; state "200" is success. */
    public ApiResponse requestAgreementReview() {
        RequestParams params = new RequestParams(false);
        params.setEncrypted(true);
        params.put(WriterRequestKeys.KEY_USER_ID, emptyIfNull(AccountUtils.getUserId()));
        params.put(WriterRequestKeys.KEY_TIMESTAMP, NetworkUtils.getTimestamp());
        // The sign covers only the user id and timestamp put so far; the common parameters are
        // added after signing.
        params.put(WriterRequestKeys.KEY_SIGN, SignHelper.sign(params.getParams(),
                GeneralSignType.APPEND_WRITER_KEY_TYPE, 1));
        HashMap<String, String> commonParams = CommonParams.getCommonParams();
        // The common set's own user id is dropped so the request carries the one signed above.
        commonParams.remove(WriterRequestKeys.KEY_USER_ID);
        params.putAll(commonParams);
        String[] urls = AccountStore.getInstance().getUrls("ognv",
                NorvezaUrls.getWriterAgreementPath());
        final ApiResponse response = new ApiResponse();
        // This preset error code stays in the response unless onSuccess replaces it with the
        // server's state.
        response.setErrCode(String.valueOf(10103));
        HttpClient.getInstance().post(urls, params, new HttpCallback() {
            @Override
            public void onSuccess(int status, byte[] data) {
                try {
                    // The body is decoded with M9Util before being parsed as JSON; a decode or
                    // parse error marks the response failed and leaves the preset code.
                    JSONObject json = new JSONObject(M9Util.m9Decode(data));
                    String state = json.optString("state");
                    response.setErrCode(state);
                    response.setErrMsg(json.optString("message"));
                    // Success only when state is exactly "200"; a missing state reads as "" and so
                    // counts as failure.
                    response.setSuccess(TextUtils.equals(state, "200"));
                } catch (Exception e) {
                    response.setSuccess(false);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                response.setSuccess(false);
            }
        });
        return response;
    }

    private static String emptyIfNull(String text) {
        return text == null ? "" : text;
    }
}
