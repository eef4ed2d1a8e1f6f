/*
 * Queries the server for the state of one pay order and returns a NetResponse carrying a
 * MonthlyBean. queryOrderState signs timestamp, orderId and payType, then puts them with user and
 * device fields into a JSON object. It encodes that object with M9Util and posts it as the single
 * "data" parameter to the URLs that AccountStore gives for "spay". The HTTP callback fills the
 * same response object that the method returns: on success with what
 * OrderStateParser.parseOrderState makes of the body, on error with a message and a code.
 */
package com.norveza.recharge;

import android.content.Context;

import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.NetResponse;
import com.norveza.android.net.RequestParams;
import com.norveza.android.utils.CommonUtils;
import com.norveza.base.common.CommonParams;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.bean.MonthlyBean;
import com.norveza.config.AppConfig;
import com.norveza.recharge_buy.R;
import com.norveza.security.GeneralSignType;
import com.norveza.security.M9Util;
import com.norveza.security.SecuritySigner;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderStateModel {
    private static final String TAG = CommonUtils.buildLogTag("OrderStateModel");

    public NetResponse<MonthlyBean> queryOrderState(final Context context, String userId, String orderId, String payType) {
        final NetResponse<MonthlyBean> response = new NetResponse<MonthlyBean>();
        HttpClient client = HttpClient.getInstance();
        // Gets an array of URLs for the "spay" key and the order-state path; client.post receives
        // the whole array.
        String[] url = AccountStore.getInstance().getUrls("spay", AppConfig.getOrderStateUrl());
        RequestParams params = new RequestParams(false);
        long timestamp = System.currentTimeMillis();
        Map<String, String> signMap = new HashMap<String, String>();
        signMap.put("timestamp", String.valueOf(timestamp));
        signMap.put("orderId", orderId);
        signMap.put("payType", payType);
        // Only timestamp, orderId and payType enter the signature; userId, imei, sn and appVer
        // travel unsigned in the JSON. The timestamp written below is the same long value, so the
        // signed and sent timestamps match.
        String sign = SecuritySigner.sign(signMap, GeneralSignType.APPEND_CHARGE_AND_COLECTION_KEY_TYPE);
        JSONObject requestJson = new JSONObject();

        try {
            requestJson.put("userId", userId);
            requestJson.put("timestamp", timestamp);
            requestJson.put("sign", sign);
            requestJson.put("imei", CommonParams.getImei());
            requestJson.put("sn", CommonParams.getSN());
            requestJson.put("payType", payType);
            requestJson.put("orderId", orderId);
            requestJson.put("appVer", CommonParams.getAppVersion());
        } catch (Exception e) {
            // A failed JSON put is only printed; the request is still encoded and posted with
            // whatever fields were added before it.
            e.printStackTrace();
        }
        String requestStr = M9Util.m9EncodeWithoutUrlEncode(requestJson.toString());
        params.add("data", requestStr);
        client.post(url, params, new HttpCallback() {
            @Override
            public void onSuccess(int statusCode, String body) {
                // parseOrderState returns null for an empty body or when parsing fails, so what
                // gets copied in that case depends on copyFrom.
                response.copyFrom(OrderStateParser.parseOrderState(body));
                LogUtils.info(TAG, TAG + ",statusCode=" + statusCode + ",result=" + body);
            }

            @Override
            public void onError(Throwable throwable) {

                // A failure while connected sets code 10103 with the try-later text; a failure
                // with no connection sets 10102 with the network-error text.
                if (NetworkUtils.isNetworkConnected(context)) {
                    response.setMsg(context.getResources().getString(R.string.try_later));
                    response.setResultCode(10103);
                } else {
                    response.setMsg(context.getResources().getString(R.string.network_error_text));
                    response.setResultCode(10102);
                }

            }
        });
        return response;
    }
}
