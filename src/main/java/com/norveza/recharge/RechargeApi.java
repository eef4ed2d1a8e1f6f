/*
 * Requests the recharge modes, and the prices for one mode, from the server. Each method signs
 * imei, sn, timestamp and userId with SecuritySigner and adds its own field, version or modeId, to
 * a JSON body. It passes the text through M9Util and posts it as the "data" parameter to the URLs
 * AccountStore resolves from the "spay" key and an AppConfig path. The callbacks fill the
 * NetResponse the method returns: through RechargeModeParser or RechargePriceParser on success, or
 * with a message and code on failure. The Context comes in with each call and is not held by the
 * instance.
 */
package com.norveza.recharge;

import android.content.Context;

import com.norveza.android.net.HttpClient;
import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.NetResponse;
import com.norveza.android.net.RequestParams;
import com.norveza.base.common.CommonParams;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.model.store.AccountStore;
import com.norveza.bean.CardPriceData;
import com.norveza.bean.RechargeInfo;
import com.norveza.config.AppConfig;
import com.norveza.recharge_buy.R;
import com.norveza.security.GeneralSignType;
import com.norveza.security.M9Util;
import com.norveza.security.SecuritySigner;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** 充值服务器通信接口 */
public class RechargeApi {

    /**
     * Key given with each AppConfig path to AccountStore.getServerUrls to pick the URL set.
     */
    private static final String SPAY_APPEND_CHARGE_AND_COLLECTION_KEY = "spay";

    /**
     * 获取充值方式
     * @param context 上下文
     * @param userId 用户id
     * @param version 缓存版本号
     * @return NetResponse<RechargeInfo>
     */
    public NetResponse<RechargeInfo> getRechargeModes(final Context context, final String userId, final String version) {
        final NetResponse<RechargeInfo> netResponse = new NetResponse<RechargeInfo>();

        HttpClient httpClient = HttpClient.getInstance();
        String[] urls = AccountStore.getInstance().getServerUrls(SPAY_APPEND_CHARGE_AND_COLLECTION_KEY, AppConfig.getRechargeModesUrl());

        // The same time value goes into the signed map and the body, so both carry the same
        // timestamp.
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
            // version is sent in the body but left out of the signed map.
            json.put("version", version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String data = M9Util.m9EncodeWithoutUrlEncode(json.toString());
        RequestParams params = new RequestParams(true);
        params.addParam("data", data);

        httpClient.request(urls, params, new HttpCallback() {

            @Override
            public void onError(Throwable exception) {
                // Without a connection the response gets 10102 and the network error text;
                // otherwise it gets 10103 and the try-later text.
                if (!NetworkUtils.isNetworkConnected(context)) {
                    netResponse.setMsg(context.getResources().getString(R.string.network_error_text));
                    netResponse.setResultCode(10102);
                    return;
                }
                netResponse.setMsg(context.getResources().getString(R.string.try_later));
                netResponse.setResultCode(10103);
            }

            @Override
            public void onSuccess(int code, String content) {
                // The parser returns null for an empty body, a missing or empty payModes list, or
                // any parse error, and copyFrom then receives null.
                netResponse.copyFrom(RechargeModeParser.parseRechargeModes(content));
            }
        });

        return netResponse;
    }


    /**
     * 获取充值面额
     * @param context 上下文
     * @param userId 用户id
     * @param modeId 充值方式id
     * @return NetResponse<CardPriceData>
     */
    public NetResponse<CardPriceData> getRechargePrices(final Context context, final String userId, final String modeId) {
        // Filled in by the callbacks below and returned once request returns.
        final NetResponse<CardPriceData> netResponse = new NetResponse<CardPriceData>();

        HttpClient httpClient = HttpClient.getInstance();
        String[] urls = AccountStore.getInstance().getServerUrls(SPAY_APPEND_CHARGE_AND_COLLECTION_KEY, AppConfig.getRechargePricesUrl());

        // Signs the same fields as getRechargeModes; modeId travels only in the body, unsigned.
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
            json.put("modeId", modeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String data = M9Util.m9EncodeWithoutUrlEncode(json.toString());
        RequestParams params = new RequestParams(true);
        params.addParam("data", data);

        httpClient.request(urls, params, new HttpCallback() {

            @Override
            public void onError(Throwable exception) {
                // Same error mapping as getRechargeModes.
                if (!NetworkUtils.isNetworkConnected(context)) {
                    netResponse.setMsg(context.getResources().getString(R.string.network_error_text));
                    netResponse.setResultCode(10102);
                    return;
                }
                netResponse.setMsg(context.getResources().getString(R.string.try_later));
                netResponse.setResultCode(10103);
            }

            @Override
            public void onSuccess(int code, String content) {
                // Parsed with RechargePriceParser, the same parser RechargeCache.getRechargePrices
                // uses for cached price text.
                netResponse.copyFrom(RechargePriceParser.parseRechargePrices(content));
            }
        });

        return netResponse;
    }

}
