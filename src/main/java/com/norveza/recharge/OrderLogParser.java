/*
 * Turns the server's order log response into a NetResponse holding an OrderLogPage. The outer JSON
 * supplies status and message. Its "data" string goes through M9Util.m9decode and is parsed again
 * as JSON holding the hint, page count and item list. OrderLogApi's success callback copies this
 * result into the response it returned.
 */
package com.norveza.recharge;

import android.text.TextUtils;

import com.norveza.android.net.NetResponse;
import com.norveza.security.M9Util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 历史消费记录Json解析
 *
 */
public class OrderLogParser {

    /**
     *  解析历史消费记录数据
     * @param json
     * @return  消费记录网络请求数据结构
     */
    public static NetResponse<OrderLogPage> parseOrderLog(String json) {
        // Returns null for empty input or any exception, including a status that is not an
        // integer.
        if(TextUtils.isEmpty(json)) {
            return null;
        }
        // The result is built in parsed and copied to response only as the last step of the try
        // block, so a half-built response never reaches the caller.
        NetResponse<OrderLogPage> response = null;
        NetResponse<OrderLogPage> parsed = new NetResponse<OrderLogPage>();

        try {

            JSONObject jsonObject = new JSONObject(json);
            String status = jsonObject.optString("status");
            String message = jsonObject.optString("message");
            String encode = jsonObject.optString("data");
            // When the decoded text is empty, no page is set, but status and message are still
            // read below.
            encode = M9Util.m9decode(encode);
            if(!TextUtils.isEmpty(encode)) {

                JSONObject data = new JSONObject(encode);
                if(data != null) {
                    OrderLogPage orderLogPage = new OrderLogPage();

                    // Only the first hint is kept: for "hints":["a","b"] the page hint is "a".
                    JSONArray hintsJson = data.optJSONArray("hints");
                    if(hintsJson != null && hintsJson.length() > 0) {
                        String hints = hintsJson.getString(0);
                        orderLogPage.setHint(hints);
                    }

                    // optInt gives 0 when totalPage is absent or not a number.
                    int totalPage = data.optInt("totalPage");
                    orderLogPage.setTotalPage(totalPage);

                    JSONArray list = data.optJSONArray("list");
                    // A missing or empty list yields a page with no items, keeping status and
                    // message.
                    if(list == null || list.length() == 0) {
                        list = new JSONArray();
                    }
                    int len = list.length();
                    for (int i = 0; i < len; ++i) {
                        // Entries that are not JSON objects are skipped, so the page can hold
                        // fewer items than the array length.
                        JSONObject item = list.optJSONObject(i);
                        if(item != null) {
                            OrderLogPage.OrderLogItem orderLogItem = new OrderLogPage.OrderLogItem();
                            // optString gives "" for a missing field, so absent item fields are
                            // stored as empty strings.
                            String orderId = item.optString("orderId");
                            orderLogItem.setOrderId(orderId);

                            String type = item.optString("type");
                            orderLogItem.setType(type);

                            String amount = item.optString("amount");
                            orderLogItem.setAmount(amount);

                            String code = item.optString("code");
                            orderLogItem.setCode(code);

                            String logStatus = item.optString("status");
                            orderLogItem.setStatus(logStatus);

                            String date = item.optString("date");
                            orderLogItem.setDate(date);

                            String typeId = item.optString("typeId");
                            orderLogItem.setTypeId(typeId);

                            orderLogPage.addItem(orderLogItem);
                        }
                    }

                    parsed.setResult(orderLogPage);
                }
            }

            // A missing status is read as "", which Integer.valueOf rejects as well.
            parsed.setResultCode(Integer.valueOf(status));
            parsed.setMsg(message);
            response = parsed;

        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return response;
    }

}
