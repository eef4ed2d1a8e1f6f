/*
 * Queries the server for the status of a recharge order and turns the reply into a ResultBean.
 * setOrderParams must be called before each query, because createRequestParams reads the three
 * fields. The request is signed, wrapped in JSON, encoded and sent as one data parameter.
 * parseResponse decodes the data field, fills the order and business info, and writes code,
 * message and result into the NetResponse, with the optional ResponseParser turning the business
 * order JSON into T.
 */
package com.norveza.payment.recharge;

import android.text.TextUtils;

import com.norveza.android.net.BaseModel;
import com.norveza.android.net.NetResponse;
import com.norveza.android.net.RequestParams;
import com.norveza.base.common.CommonParams;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.bean.ResultBean;
import com.norveza.payment.utils.PayUrlProvider;
import com.norveza.security.GeneralSignType;
import com.norveza.security.M9Util;
import com.norveza.security.SecuritySigner;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 加密用户订单查询model
 */
public class OrderQueryModel<T> extends BaseModel {

    private static final String TAG = "OrderQueryModel";

    /**
     * May be null, and then bizData stays unset.
     */
    private ResponseParser<T> responseParser;

    private String mUserId;
    private String orderId;
    private String payType;

    public OrderQueryModel(ResponseParser<T> parser) {
        responseParser = parser;
    }

    public void setOrderParams(String userId, String orderId, String payType) {
        this.mUserId = userId;
        this.orderId = orderId;
        this.payType = payType;
    }

    @Override
    protected RequestParams createRequestParams() {
        // One timestamp serves both the signature and the JSON body, so the two carry the same
        // value.
        long ts = System.currentTimeMillis();
        Map<String, String> params = new HashMap<String, String>();
        params.put("timestamp", String.valueOf(ts));
        params.put("payType", payType);
        params.put("orderId", orderId);
        // Only timestamp, payType and orderId are signed, and the user and device fields below are
        // sent unsigned.
        String sign = SecuritySigner.sign(params, GeneralSignType.APPEND_CHARGE_AND_COLECTION_KEY_TYPE);

        JSONObject json = new JSONObject();
        try {
            json.put("modeId", payType);
            json.put("userId", mUserId);
            json.put("imei", CommonParams.getImei());
            json.put("sn", CommonParams.getSN());
            json.put("timestamp", String.valueOf(ts));
            json.put("payType", payType);
            json.put("orderId", orderId);
            json.put("sign", sign);

        } catch (Exception e) {
            // A JSON error is only printed, so the request still goes out with whatever fields
            // were put before it.
            e.printStackTrace();
        }

        String encodeStr = M9Util.m9EncodeWithoutUrlEncode(json.toString());
        RequestParams requestParams = new RequestParams(true);
        requestParams.addParam("data", encodeStr);
        return requestParams;
    }

    @Override
    protected Object parseResponse(String response, NetResponse jsonResult) {
        return parseQueryResponse(response, jsonResult);
    }

    @Override
    protected String[] getUrls() {
        return new String[]{AccountStore.getInstance().buildUrl("spay", PayUrlProvider.getPayUrl())};
    }

    /**
     * Returns null for an empty response or any parse failure, and in those cases code and message
     * are left untouched. A reply that has a status but empty decoded data still sets code and
     * message, but it returns null and sets no result.
     */
    protected ResultBean<T> parseQueryResponse(String response, NetResponse<ResultBean<T>> jsonResult) {
        ResultBean<T> result = null;
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject json = new JSONObject(response);
                String status = json.optString("status");
                String message = json.optString("message");
                String encrypted = json.optString("data");

                String dataStr = M9Util.m9decode(encrypted);

                if (!TextUtils.isEmpty(dataStr)) {
                    JSONObject dataJson = new JSONObject(dataStr);
                    if (dataJson != null) {
                        result = new ResultBean<>();
                        JSONObject orderObj = dataJson.optJSONObject("orderInfo");
                        ResultBean.SpayOrderInfo orderInfo = new ResultBean.SpayOrderInfo();
                        result.setOrderInfo(orderInfo);
                        // The orderInfo object must be present. When it is missing, optJSONObject
                        // gives null, the call throws, and the catch returns null.
                        orderInfo.setSpayStatus(orderObj.optString("spayStatus"));
                        JSONObject bizObj = dataJson.optJSONObject("bizOrderInfo");
                        ResultBean.BizOrderInfo<T> bizOrderInfo = null;
                        if (bizObj != null) {
                            bizOrderInfo = new ResultBean.BizOrderInfo<>();
                            bizOrderInfo.bizOrderId = bizObj.optString("bizOrderId");
                            bizOrderInfo.bizCode = bizObj.optInt("bizCode");
                            bizOrderInfo.status = bizObj.optInt("status");

                            JSONObject bizData = dataJson.optJSONObject("bizOrderInfo");
                            if (responseParser != null && bizData != null) {
                                // The parser gets the whole bizOrderInfo object as a JSON string.
                                bizOrderInfo.bizData = responseParser.parse(dataJson.optString("bizOrderInfo"));
                            }
                            result.setBizOrderInfo(bizOrderInfo);
                        }
                        jsonResult.setResult(result);
                    }
                }
                // status must be a decimal integer string. For an empty or non-numeric value
                // Integer.valueOf throws and the method returns null, even though the result may
                // already have been set on jsonResult above.
                jsonResult.setCode(Integer.valueOf(status));
                jsonResult.setMsg(message);
                return result;
            } catch (Exception e) {
                LogUtils.error(TAG, e);
            }
        }

        return null;
    }
}
