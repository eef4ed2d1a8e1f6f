/*
 * Sends an author's contribution to an activity as a signed, secure POST and turns the reply into
 * an ApiResponse. The request carries user id, timestamp and activity id, a signature computed
 * over those three, then name, mobile, address and msgId, and the shared common parameters. The
 * HTTP callback fills the same ApiResponse object that submitContributeDetail returns, through
 * parseSubmitResult on success or by marking it failed on failure.
 */
package com.norveza.writer.contribute;

import android.text.TextUtils;

import com.norveza.account.manager.AccountUtils;
import com.norveza.android.net.ApiResponse;
import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.RequestParams;
import com.norveza.base.common.CommonParams;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.SignHelper;
import com.norveza.base.model.store.AccountStore;
import com.norveza.common.ServerConfig;
import com.norveza.common.utils.StringUtils;
import com.norveza.security.GeneralSignType;
import com.norveza.security.M9Util;
import com.norveza.writer.WriterRequestKeys;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 作者投稿活动提交接口。
 */
public class WriterContributeSubmitApi extends WriterRequestKeys {

    /**
     * 提交投稿活动信息。
     * 
     * @param activityId
     * @return
     */
    public static ApiResponse submitContribute(String activityId) {
        // Submits with only the activity id; name, mobile, address and msgId are sent as empty
        // strings.
        return submitContributeDetail(activityId, "", "", "", "");
    }

    public static ApiResponse submitContributeDetail(String activityId, String name, String phone, String address,
            String msgId) {
        final ApiResponse result = new ApiResponse();
        // Hosts to post to, looked up in AccountStore with the server host passed in as well.
        String[] hosts = AccountStore.getInstance().getUrls("ognv", ServerConfig.getServerHost());
        String userId = AccountUtils.getUserId();
        String timestamps = NetworkUtils.getCurrentTime().toString();

        RequestParams params = new RequestParams(false);
        params.setSecure(true);
        params.add("user_id", StringUtils.toParamValue(userId));
        params.add("timestamp", StringUtils.toParamValue(timestamps));
        params.add("activityId", StringUtils.toParamValue(activityId));
        // The signature is taken before name, mobile, address and msgId are added, so it covers
        // only user_id, timestamp and activityId; moving these lines changes what is signed.
        String sig = SignHelper.sign(params.getParams(), GeneralSignType.APPEND_COLLECTION_BOOK_KEY_TYPE, 1);
        params.add("name", StringUtils.toParamValue(name));
        params.add("mobile", StringUtils.toParamValue(phone));
        params.add("address", StringUtils.toParamValue(address));
        params.add("msgId", StringUtils.toParamValue(msgId));
        SignHelper.prepareSignParams(params.getParams());
        // The sign value is added after signing, so it is not part of its own input.
        params.add("sign", sig);

        HashMap<String, String> norvezaCommonParams = CommonParams.getCommonParams();
        // user_id 请求的时候不用
        norvezaCommonParams.remove("user_id");
        params.addAll(norvezaCommonParams);

        // The callback writes into result, the same object this method returns.
        HttpClient.getInstance().post(hosts, params, new HttpCallback() {
            @Override
            public void onFailure(Throwable arg0) {
                result.setSuccess(false);
            }

            @Override
            public void onSuccess(int code, byte[] response) {
                // The raw bytes go through M9Util.m9Decode before being read as JSON text.
                String data = M9Util.m9Decode(response);
                parseSubmitResult(data, result);
            }
        });

        return result;
    }

    /**
     * Empty data leaves the response unchanged. If "data" is present but not valid JSON, the
     * exception skips the lines that set state, message and success.
     */
    private static void parseSubmitResult(String data, ApiResponse response) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(data);
            String state = object.optString("state");
            String message = object.optString("message");
            String jsonDetail = object.optString("data");
            if (!TextUtils.isEmpty(jsonDetail)) {
                JSONObject detailObject = new JSONObject(jsonDetail);
                if (detailObject != null) {
                    AwardInfo info = new AwardInfo();
                    info.setActivityId(detailObject.optString("activityId"));
                    info.setName(detailObject.optString("name"));
                    info.setMobile(detailObject.optString("mobile"));
                    info.setAddress(detailObject.optString("address"));
                    response.putResult("data", info);
                }
            }

            response.setErrCode(state);
            response.setErrMsg(message);
            // Success only when state is exactly "200"; any other state, e.g. "500", marks the
            // response failed while keeping its code and message.
            response.setSuccess(TextUtils.equals(state, String.valueOf(200)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
