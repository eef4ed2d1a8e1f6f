/*
 * Turns an order-state response body into a NetResponse<MonthlyBean>. parseOrderState reads status
 * and message from the outer JSON and decodes its "data" field with M9Util. When that yields text,
 * it builds a MonthlyBean from the orderInfo object and the optional spendRes object. It returns
 * null for an empty body or when any step throws.
 */
package com.norveza.recharge;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.norveza.android.net.NetResponse;
import com.norveza.android.utils.CommonUtils;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.bean.MonthlyBean;
import com.norveza.bean.MonthlyPayResultBean;
import com.norveza.security.M9Util;

import org.json.JSONObject;

public class OrderStateParser {
    private static final String TAG = CommonUtils.buildLogTag("OrderStateInfoParser");

    public static NetResponse<MonthlyBean> parseOrderState(String data) {
        if (!TextUtils.isEmpty(data)) {
            NetResponse<MonthlyBean> response = new NetResponse<MonthlyBean>();
            try {
                JSONObject obj = new JSONObject(data);
                String status = obj.optString("status");
                String msg = obj.optString("message");
                // The decoded data may be empty; then no result bean is set, but status and
                // message are still returned.
                String dataResult = M9Util.m9decode(obj.optString("data"));
                if (!TextUtils.isEmpty(dataResult)) {
                    JSONObject contentJson = new JSONObject(dataResult);
                    if (contentJson != null) {

                        MonthlyBean bean = new MonthlyBean();

                        JSONObject infoObj = contentJson.optJSONObject("orderInfo");
                        MonthlyBean.OrderInfo orderInfo = new MonthlyBean.OrderInfo();
                        bean.setOrderInfo(orderInfo);
                        orderInfo.setSpayStatus(infoObj.optString("spayStatus"));
                        JSONObject spendResJson = contentJson.optJSONObject("spendRes");

                        // When spendRes has a nested "data" object, Gson maps the whole spendRes
                        // text onto MonthlyPayResultBean; otherwise only state and message are
                        // copied into a fresh bean. Without spendRes the bean gets no pay result
                        // at all.
                        if (spendResJson != null) {
                            MonthlyPayResultBean resultBean = new MonthlyPayResultBean();
                            JSONObject jo = spendResJson.optJSONObject("data");
                            if (jo != null) {
                                resultBean = new Gson().fromJson(contentJson.optString("spendRes"), MonthlyPayResultBean.class);
                            } else {
                                resultBean.state = spendResJson.optInt("state");
                                resultBean.message = spendResJson.optString("message");
                            }
                            bean.setPayResult(resultBean);
                        }
                        response.setResult(bean);
                    }
                }
                // A missing or non-numeric status makes Integer.valueOf throw, which lands in the
                // catch and turns the whole result into null, even when a bean was already built.
                response.setResultCode(Integer.valueOf(status));
                response.setMsg(msg);
                return response;
            } catch (Exception e) {
                LogUtils.error(TAG, e);
            }
        }
        return null;
    }
}
