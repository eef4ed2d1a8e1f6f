/*
 * Creates a recharge order on the server and parses the reply into a
 * NetResponse<RechargeOrderInfo>. createOrder signs device, user, item and timestamp fields. It
 * builds a JSON request that also carries the mode, an optional transaction id or business code
 * and optional bizData, encodes it with M9Util and posts it as the "data" parameter to the "spay"
 * URLs. The HTTP callback fills the response that createOrder returns: through parseResponse on
 * success and with fixed codes on failure. parseResponse is public and static, so it can read any
 * body of the same shape.
 */
package com.norveza.recharge;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.NetResponse;
import com.norveza.android.net.RequestParams;
import com.norveza.android.utils.CommonUtils;
import com.norveza.base.common.CommonParams;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.bean.RechargeOrderInfo;
import com.norveza.recharge_buy.R;
import com.norveza.security.GeneralSignType;
import com.norveza.security.M9Util;
import com.norveza.security.SecuritySigner;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RechargeModel {
    private static final String TAG = CommonUtils.buildLogTag("CommonRechargeModel");

    public NetResponse<RechargeOrderInfo> createOrder(final Context context, String userId, String mode, String id, String type, String transactionId, String bizData) {
        final NetResponse<RechargeOrderInfo> response = new NetResponse<RechargeOrderInfo>();
        HttpClient client = HttpClient.getInstance();
        // The path from getCreateOrderUrl is passed to AccountStore with the "spay" key, which
        // returns the URL array that client.post uses.
        String[] url = AccountStore.getInstance().getUrls("spay", getCreateOrderUrl());
        long timestamp = System.currentTimeMillis();
        Map<String, String> signMap = new HashMap<String, String>();
        signMap.put("imei", CommonParams.getImei());
        signMap.put("sn", CommonParams.getSN());
        signMap.put("timestamp", String.valueOf(timestamp));

        signMap.put("userId", userId);
        signMap.put("itemId", id);

        // The signature covers imei, sn, timestamp, userId and itemId only; modeId, bizCode,
        // transactionId and bizData are sent but not signed.
        String sign = SecuritySigner.sign(signMap, GeneralSignType.APPEND_CHARGE_AND_COLECTION_KEY_TYPE);
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("userId", userId);
            requestJson.put("timestamp", timestamp);
            requestJson.put("sign", sign);
            requestJson.put("imei", CommonParams.getImei());
            requestJson.put("sn", CommonParams.getSN());
            requestJson.put("modeId", mode);
            requestJson.put("itemId", id);
            // A non-empty transactionId wins over type and always sends bizCode "1". Otherwise
            // type picks the code: "3", "4" and "5" pass through unchanged, "6" becomes "1", and
            // any other or empty type sends no bizCode. For example, type "6" with no
            // transactionId gives bizCode "1".
            if (!TextUtils.isEmpty(transactionId)) {
                requestJson.put("transactionId", transactionId);
                requestJson.put("bizCode", "1");
            } else if (!TextUtils.isEmpty(type)) {
                if (TextUtils.equals("3", type)) {
                    requestJson.put("bizCode", "3");
                } else if (TextUtils.equals("5", type)) {
                    requestJson.put("bizCode", "5");

                } else if (TextUtils.equals("4", type)) {
                    requestJson.put("bizCode", "4");
                } else if (TextUtils.equals("6", type)) {
                    requestJson.put("bizCode", "1");
                }
            }
            if (!TextUtils.isEmpty(bizData)) {
                requestJson.put("bizData", bizData);
            }
        } catch (Exception e) {
            // A failed put is only printed; the request is still encoded and sent with the fields
            // added so far.
            e.printStackTrace();
        }
        String requestStr = M9Util.m9EncodeWithoutUrlEncode(requestJson.toString());
        RequestParams params = new RequestParams(true);
        params.add("data", requestStr);
        LogUtils.debug(TAG, "params=" + params);
        client.post(url, params, new HttpCallback() {
            @Override
            public void onSuccess(int statusCode, String body) {
                response.copyFrom(parseResponse(body));
                LogUtils.info(TAG, TAG + ",statusCode=" + statusCode + ",result=" + body);
            }

            @Override
            public void onError(Throwable throwable) {
                LogUtils.debug(TAG, "weixinPay is fail.");
                // A failure while connected gives code 10103 with the try-later text; a failure
                // with no connection gives 10102 with the network-error text.
                if(NetworkUtils.isNetworkConnected(context)){
                    response.setMsg(context.getResources().getString(R.string.try_later));
                    response.setResultCode(10103);
                }else{
                    response.setMsg(context.getResources().getString(R.string.network_error_text));
                    response.setResultCode(10102);
                }
            }
        });
        return response;
    }

    private String getCreateOrderUrl() {
        return "/api/android/charge?method=orderCreate";
    }

    /**
     * Returns null for an empty body or when parsing throws, including a missing or non-numeric
     * status. When the decoded "data" is empty, the response holds only the code and message, with
     * no order info.
     */
    public static NetResponse<RechargeOrderInfo> parseResponse(String data) {
        if (!TextUtils.isEmpty(data)) {
            NetResponse<RechargeOrderInfo> response = new NetResponse<RechargeOrderInfo>();
            try {
                JSONObject obj = new JSONObject(data);
                String status = obj.optString("status");
                String msg = obj.optString("message");
                String dataResult = M9Util.m9decode(obj.optString("data"));
                if (!TextUtils.isEmpty(dataResult)) {
                    JSONObject contentJson = new JSONObject(dataResult);
                    if (contentJson != null) {
                        RechargeOrderInfo rechargeOrderInfo = new RechargeOrderInfo();
                        // The order info keeps the raw body and the decoded data string, along
                        // with the payInfo and orderId fields read from that data.
                        rechargeOrderInfo.setOriginalString(data);
                        rechargeOrderInfo.setPayInfo(contentJson.optString("payInfo"));
                        rechargeOrderInfo.setOrderId(contentJson.optString("orderId"));
                        rechargeOrderInfo.setData(dataResult);
                        response.setResult(rechargeOrderInfo);
                    }
                }
                response.setResultCode(Integer.valueOf(status));
                response.setMsg(msg);
                return response;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
