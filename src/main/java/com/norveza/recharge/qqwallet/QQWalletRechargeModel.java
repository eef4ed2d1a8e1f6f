/*
 * Builds and sends a signed order request for the QQ wallet recharge channel, then turns the
 * server reply into an HttpResult that holds pay info and an order id. requestRecharge gathers
 * device ids, the user, the item and a partner id taken from unifiedParam or partId, and signs
 * those fields with SecuritySigner. It packs the same fields and the signature into a JSON object,
 * encodes it with M9Util and posts it as the single "data" parameter. The callback fills the
 * shared netResponse: on error it sets a localized message and a code that depends on
 * connectivity, and on success it copies what QQWalletResponseParser returns.
 */
package com.norveza.recharge.qqwallet;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.HttpResult;
import com.norveza.android.net.RequestParams;
import com.norveza.android.utils.CommonUtils;
import com.norveza.base.common.CommonParams;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.bean.RechargeQQWalletInfo;
import com.norveza.payment.utils.PayUrlProvider;
import com.norveza.recharge_buy.R;
import com.norveza.security.GeneralSignType;
import com.norveza.security.M9Util;
import com.norveza.security.SecuritySigner;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QQWalletRechargeModel {
    private static final String TAG = CommonUtils.getLogTag("QQWalletRechargeModel");

    /**
     * Requests a QQ wallet recharge order.
     */
    public HttpResult<RechargeQQWalletInfo> requestRecharge(final Context context, String userId, String itemId, String partId, String unifiedParam,
                                                   String spendBody) {
        // The callback writes into this same object, so the caller reads the outcome through the
        // returned reference.
        final HttpResult<RechargeQQWalletInfo> netResponse = new HttpResult<>();
        HttpClient httpClient = HttpClient.getInstance();
        // AccountStore resolves the endpoint list under the key "spay", given the QQ wallet URL
        // from PayUrlProvider; the whole array is handed to HttpClient.request.
        String urls[] = AccountStore.getInstance().getUrls("spay", PayUrlProvider.getQQWalletRechargeUrl());
        // The clock is read once, so the signed map and the JSON body carry the identical
        // timestamp value.
        long timestamp = System.currentTimeMillis();
        Map<String, String> map = new HashMap<>();
        map.put("imei", CommonParams.getImei());
        map.put("sn", CommonParams.getSN());
        map.put("timestamp", String.valueOf(timestamp));
        map.put("userId", userId);
        map.put("itemId", itemId);

        // unifiedParam takes precedence: when it is set, it is sent as transactionId with
        // partnerId sq_ds and partId is ignored. Otherwise partId "3", "5" and "4" map to
        // sq_month, sq_supvip and sq_live; any other partId, or an empty one, adds no partnerId.
        if (!TextUtils.isEmpty(unifiedParam)) {
            map.put("transactionId", unifiedParam);
            map.put("partnerId", "sq_ds");
        } else if (!TextUtils.isEmpty(partId)) {
            if (TextUtils.equals("3", partId)) {
                map.put("partnerId", "sq_month");
            } else if (TextUtils.equals("5", partId)) {
                map.put("partnerId", "sq_supvip");
            } else if (TextUtils.equals("4", partId)) {
                map.put("partnerId", "sq_live");
            }
        }

        // The signature covers only the map, so spendBody, which goes into the JSON body further
        // down, is not part of the signed fields.
        String sign = SecuritySigner.sign(map, GeneralSignType.APPEND_CHARGE_AND_COLECTION_KEY_TYPE);
        JSONObject jsonObject = new JSONObject();
        // A JSONException is only printed, and the request still goes out with the fields that
        // were put before the failure.
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("sign", sign);
            jsonObject.put("imei", com.norveza.base.common.CommonParams.getImei());
            jsonObject.put("sn", com.norveza.base.common.CommonParams.getSN());
            jsonObject.put("itemId", itemId);

            // This branch mirrors the one that fills the signing map; if the two diverge, the
            // partnerId sent differs from the signed one.
            if (!TextUtils.isEmpty(unifiedParam)) {
                jsonObject.put("transactionId", unifiedParam);
                jsonObject.put("partnerId", "sq_ds");
            } else if (!TextUtils.isEmpty(partId)) {
                if (TextUtils.equals("3", partId)) {
                    jsonObject.put("partnerId", "sq_month");
                } else if (TextUtils.equals("5", partId)) {
                    jsonObject.put("partnerId", "sq_supvip");
                } else if (TextUtils.equals("4", partId)) {
                    jsonObject.put("partnerId", "sq_live");
                }
            }

            if (!TextUtils.isEmpty(spendBody)) {
                jsonObject.put("spendBody", spendBody);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The JSON text is encoded with M9Util and becomes the only form parameter, "data".
        String data = M9Util.m9EncodeWithoutUrlEncode(jsonObject.toString());
        RequestParams params = new RequestParams(true);
        params.addParam("data", data);
        httpClient.request(urls, params, new HttpCallback() {
            @Override
            public void onError(Throwable e) {
                // The error code depends on connectivity at callback time: 10103 with a try-later
                // message when a network is connected, and 10102 with a network-error message when
                // it is not.
                if (NetworkUtils.isNetworkConnected(context)) {
                    netResponse.setMsg(context.getResources().getString(R.string.try_later));
                    netResponse.setStatusCode(10103);

                } else {
                    netResponse.setMsg(context.getResources().getString(R.string.network_error_text));
                    netResponse.setStatusCode(10102);
                }
            }

            @Override
            public void onSuccess(int statusCode, String result) {
                // The body is parsed by QQWalletResponseParser and copied into netResponse; the
                // HTTP status and the raw body are then logged.
                netResponse.copyFrom(QQWalletResponseParser.parseResponse(result));
                LogUtils.i(TAG, TAG + ",statusCode=" + statusCode + ",result=" + result);
            }
        });
        return netResponse;
    }


}
