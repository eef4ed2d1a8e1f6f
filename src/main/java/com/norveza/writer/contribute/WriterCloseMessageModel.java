/*
 * Sends one signed request that closes a writer message for the current user. It puts the user id,
 * message id and server timestamp into secure request parameters, signs those three values, then
 * adds the shared common parameters and sends the request to the URL list read from AccountStore.
 * No result goes back to the caller: a failure is dropped and a response is only decoded and
 * logged.
 */
package com.norveza.writer.contribute;

import com.norveza.account.manager.AccountUtils;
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

import java.util.HashMap;

/**
 * 关闭小编message
 */
public class WriterCloseMessageModel {

    /**
     * Log tag for the response line written in onResponse.
     */
    private final String TAG = "WriterMsgCloseModel";

    /**
     * 发送关闭小编消息接口
     *
     * @param msgId            消息id
     */
    public void sendCloseMessage(String msgId) {
        final String userId = AccountUtils.getUserId();
        String timestamp = NetworkUtils.getServerTime().toString();

        HttpClient client = HttpClient.getInstance();

        RequestParams params = new RequestParams(false);
        params.setSecure(true);
        // A null user id, message id or timestamp is sent as an empty string, so all three keys
        // are always present and signed.
        params.put("user_id", StringUtils.emptyIfNull(userId));
        params.put("msgId", StringUtils.emptyIfNull(msgId));
        params.put("timestamp", StringUtils.emptyIfNull(timestamp));

        // The signature covers only the three fields put so far. The sign field and the common
        // parameters are added after this call, so they fall outside the signed set.
        String sign = SignHelper.sign(params.getParams(), GeneralSignType.APPEND_CLOSE_MSG_KEY_TYPE, 1);
        SignHelper.prepare(params.getParams());
        params.put("sign", sign);

        HashMap<String, String> cp = CommonParams.getCommonParams();
        // user_id is removed from the common set because it was already put and signed above.
        cp.remove("user_id");
        params.addParams(cp);

        String[] closeParams = getCloseMsgParams();

        // onError is empty and onResponse only logs the decoded body, so the request fires and is
        // forgotten whatever the outcome.
        HttpCallback callback = new HttpCallback() {

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onResponse(int code, byte[] data) {
                LogUtils.i(TAG,"code:"+code+",关闭消息弹窗接口信息："+M9Util.m9Decode(data));
            }
        };

        client.request(closeParams, params, callback);
    }

    /**
     * 获取关闭小编消息的地址
     */
    private String[] getCloseMsgParams() {
        String backurl = NorvezaUrls.getOgnvUrl();
        // Reads the string array stored under "ognv" and passes the NorvezaUrls address as the
        // second argument.
        return AccountStore.getInstance().getStringArray("ognv", backurl);
    }
}
