/*
 * Fetches one page of the user's order log from the server. getOrderLog signs imei, sn, timestamp
 * and userId with SecuritySigner, then packs them with the page index into a JSON object. It
 * passes that JSON text through M9Util and sends it as the single "data" parameter to the URLs
 * AccountStore resolves for the "spay" key. The HTTP callbacks fill the NetResponse that the
 * method returns: on success with OrderLogParser's result, on error with a message and code chosen
 * by network state.
 */
package com.norveza.recharge;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.NetResponse;
import com.norveza.android.net.RequestParams;
import com.norveza.android.net.HttpClient;
import com.norveza.base.common.CommonParams;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.model.store.AccountStore;
import com.norveza.recharge_buy.R;
import com.norveza.security.GeneralSignType;
import com.norveza.security.M9Util;
import com.norveza.security.SecuritySigner;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 充值记录相关Api
 *
 */
public class OrderLogApi {

    /**
     * Key passed with the path to AccountStore.getServerUrls to pick the URL set for this request.
     */
    private static final String APPEND_CHARGE_AND_COLLECTION_KEY = "spay";

    /**
     * Used by the error callback for the connectivity check and for string resources.
     */
    private Context mContext;
    public OrderLogApi(Context context) {
        mContext = context;
    }

    /**
     * 获取历史消费记录
     * @param userId    用户ID
     * @param page      当前页
     */
    public NetResponse<OrderLogPage> getOrderLog(final String userId, int page) {
        // A null or empty userId, or exactly "8000000", returns null without sending any request.
        if(TextUtils.isEmpty(userId) || "8000000".equals(userId)) {
            return null;
        }

        final NetResponse<OrderLogPage> netResponse = new NetResponse<OrderLogPage>();

        HttpClient httpClient = HttpClient.getInstance();
        String[] urls = AccountStore.getInstance().getServerUrls(APPEND_CHARGE_AND_COLLECTION_KEY, getOrderLogUrl());

        // One timestamp feeds both the signed map and the JSON body, so the sent value matches the
        // signed one; pageIndex goes in the body but not into the signed map.
        long time = System.currentTimeMillis();
        Map<String, String> map = new HashMap<String, String>();
        map.put("imei", CommonParams.getImei());
        map.put("sn", CommonParams.getSN());
        map.put("timestamp", String.valueOf(time));
        map.put("userId", userId);
        String sign = SecuritySigner.generateSign(map, GeneralSignType.APPEND_CHARGE_AND_COLECTION_KEY_TYPE);

        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("timestamp", time);
            json.put("sign", sign);
            json.put("imei", CommonParams.getImei());
            json.put("sn", CommonParams.getSN());
            json.put("pageIndex", page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String data = M9Util.m9EncodeWithoutUrlEncode(json.toString());
        RequestParams params = new RequestParams(true);
        params.addParam("data", data);

        httpClient.request(urls, params, new HttpCallback() {

            @Override
            public void onError(Throwable exception) {
                // No connection gives code 10102 with the network error text; any other failure
                // gives 10103 with the try-later text.
                if (!NetworkUtils.isNetworkConnected(mContext)) {
                    netResponse.setMsg(mContext.getResources().getString(R.string.network_error_text));
                    netResponse.setResultCode(10102);
                    return;
                }
                netResponse.setMsg(mContext.getResources().getString(R.string.try_later));
                netResponse.setResultCode(10103);
            }

            @Override
            public void onSuccess(int code, String content) {
                netResponse.copyFrom(OrderLogParser.parseOrderLog(content));
            }
        });

        return netResponse;
    }

    private String getOrderLogUrl() {
        return "/api/android/info?method=orderLog";
    }


}
