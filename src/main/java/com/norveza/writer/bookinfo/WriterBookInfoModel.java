/*
 * Requests a book's basic info from the server. It builds signed request parameters, sends them
 * through HttpClient, then decodes and parses the reply into an ApiResponse. The callback and the
 * return statement share a one-element array, so the caller gets whatever the array holds when
 * send returns. That is the untouched default response, one marked failed, the parsed response, or
 * null when the reply had no data.
 */
package com.norveza.writer.bookinfo;

import com.norveza.account.manager.AccountUtils;
import com.norveza.android.net.ApiResponse;
import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.RequestParams;
import com.norveza.base.common.CommonParams;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.SignHelper;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.NorvezaUrls;
import com.norveza.common.utils.StringUtils;
import com.norveza.model.manager.ModelCheck;
import com.norveza.security.GeneralSignType;
import com.norveza.security.M9Util;
import com.norveza.writer.WriterRequestKeys;

import java.util.HashMap;

public class WriterBookInfoModel extends WriterRequestKeys {

    private final String TAG = "WriterBookInfoModel";

    public WriterBookInfoModel() {

    }

    public ApiResponse requestBookInfo(String norvezaBookId) {
        LogUtils.info(TAG, "请求书籍基本信息接口数据 bookId=" + norvezaBookId);
        // Used only as the parser for the reply; its own fields stay unset.
        final WriterEditBookInfoResult result = new WriterEditBookInfoResult();
        String userId = AccountUtils.getUserId();
        String timestamp = NetworkUtils.getTimestamp().toString();
        String urls[] = AccountStore.getInstance().getUrls("ognv", NorvezaUrls.getBookInfoUrl());
        LogUtils.info(TAG, "url="+urls[0]);
        RequestParams params = new RequestParams(false);
        params.setCache(true);
        params.put("user_id", StringUtils.encode(userId));
        params.put("timestamp", StringUtils.encode(timestamp));
        params.put("bookId", norvezaBookId);
        // The signature covers only user_id, timestamp and bookId, because sign and the common
        // parameters are added afterwards.
        String mSign = SignHelper.sign(params.getEncodedParams(), GeneralSignType.APPEND_BOOK_KEY_TYPE, 1);
        SignHelper.checkSign(params.getEncodedParams());
        params.put("sign", mSign);
        HashMap<String, String> commonParams = CommonParams.getCommonParams();
        // Dropped so that user_id appears only as the encoded value put above.
        commonParams.remove("user_id");
        params.putAll(commonParams);
        LogUtils.debug(TAG, "params=" + params);
        // A one-element array lets the anonymous callback replace the response while the local
        // reference stays effectively final.
        final ApiResponse apiResponse[] = {new ApiResponse()};
        HttpClient.getInstance().send(urls, params, new HttpCallback() {
            @Override
            public void onFailure(Throwable error) {
                LogUtils.debug(TAG, "error=" + error.getMessage());
                apiResponse[0].setSuccess(false);
            }

            @Override
            public void onSuccess(int statusCode, byte[] responseBody) {
                String response = M9Util.m9Decode(responseBody);
                LogUtils.debug(TAG, statusCode+"书籍基本信息=" + response);
                // Overwrites the initial response; fromEditBookInfoJson can return null, and that
                // null then reaches the caller.
                apiResponse[0] = result.fromEditBookInfoJson(response);
                ModelCheck.verify(response);
                // 返回内容为空或没有data时解析结果为null
                if (apiResponse[0] != null) {
                    apiResponse[0].setSuccess(true);
                }
            }
        });
        return apiResponse[0];
    }

}
