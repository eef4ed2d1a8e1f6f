/*
 * Parses the recharge server's JSON reply into an HttpResult. "status" becomes the integer code
 * and "message" the text. The "data" field is decoded with M9Util and, when it is non-empty, read
 * as JSON for payInfo and orderId.
 */
package com.norveza.recharge.qqwallet;

import android.text.TextUtils;

import com.norveza.android.net.HttpResult;
import com.norveza.bean.RechargeQQWalletInfo;
import com.norveza.security.M9Util;

import org.json.JSONObject;

public class QQWalletResponseParser {
    public static HttpResult<RechargeQQWalletInfo> parseResponse(String response) {
        if (!TextUtils.isEmpty(response)) {
            HttpResult<RechargeQQWalletInfo> result = new HttpResult<>();

            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.optString("status");
                String message = jsonObject.optString("message");

                String data = jsonObject.optString("data");
                data = M9Util.m9decode(data);
                if (!TextUtils.isEmpty(data)) {
                    JSONObject dataObject = new JSONObject(data);
                    if (dataObject != null) {
                        RechargeQQWalletInfo qqWallet = new RechargeQQWalletInfo();
                        // The stored original string is the whole response, not the decoded data.
                        qqWallet.setOriginalString(response);
                        qqWallet.setPayInfo(dataObject.optString("payInfo"));
                        qqWallet.setOrderId(dataObject.optString("orderId"));
                        result.setResult(qqWallet);
                    }
                }

                // A status that is not an integer throws here, so the method returns null even
                // when data was already parsed.
                result.setStatusCode(Integer.valueOf(status));
                result.setMsg(message);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Returns null for an empty response or for any exception during parsing, so callers
        // receive no HttpResult in those cases.
        return null;
    }
}
