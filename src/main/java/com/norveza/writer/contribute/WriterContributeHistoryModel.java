/*
 * Requests the user's contribution history with a signed POST and returns the parsed result as an
 * ApiResponse. Only user_id and timestamp are signed; the common parameters, minus their user_id,
 * are appended afterwards. The decoded body is passed to WriterContributeHistoryDataBean for
 * parsing.
 */
package com.norveza.writer.contribute;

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
import com.norveza.security.GeneralSignType;
import com.norveza.security.M9Util;
import com.norveza.writer.WriterRequestKeys;

import java.util.HashMap;

/**
 * 作家投稿-查询历史记录-数据请求类
 */

public class WriterContributeHistoryModel extends WriterRequestKeys {

    private final String TAG = "WriterContributeHistoryModel";

    protected ApiResponse loadHistory() {

        // Used inside the anonymous callback, which is why it is final and created before the
        // request.
        final WriterContributeHistoryDataBean historyData = new WriterContributeHistoryDataBean();
        String uid = AccountUtils.getUserId();
        String timestamp = NetworkUtils.getTimestamp().toString();
        String[] urls = AccountStore.getInstance()
                .getUrls("ognv", NorvezaUrls.getContributeHistoryUrl());
        final RequestParams params = new RequestParams(false);
        params.setEncrypt(true);

        params.add("user_id", StringUtils.notNull(uid));
        params.add("timestamp", StringUtils.notNull(timestamp));
        String sign = SignHelper.sign(params.getParams(), GeneralSignType.APPEND_COLLECTION_BOOK_KEY_TYPE, 1);
        LogUtils.debug(TAG, "uid=" + uid + ",timestamp=" + timestamp + ",sign=" + sign);
        SignHelper.processParams(params.getParams());
        params.add("sign", sign);
        HashMap<String, String> commonParams = CommonParams.getCommonParams();
        commonParams.remove("user_id");
        params.addAll(commonParams);

        // An array because the success callback replaces the element with the parsed response, and
        // a captured local could not be reassigned.
        final ApiResponse[] response = {new ApiResponse()};
        HttpClient.getInstance().post(urls, params, new HttpCallback() {
            @Override
            public void onError(Throwable e) {
                LogUtils.debug(TAG, "error=" + e.getMessage());
                // On error, the initial empty response is kept and marked failed.
                response[0].setSuccess(false);
            }

            @Override
            public void onSuccess(int code, byte[] bodyArray) {
                // 解码
                String body = M9Util.m9Decode(bodyArray);
                LogUtils.debug(TAG, code + "我的征文投稿数据=" + body);
                // 转换结果
                response[0] = historyData.parseWriterContributeHistory(body);
                // Success is set to true whenever a body arrives, whatever state the reply
                // carries; only onError gives false.
                response[0].setSuccess(true);
            }
        });

        return response[0];

    }


}
