// Stand-in for the QQ wallet SDK (a payment service, not rebuilt): the answer to a payment.
package com.tencent.mobileqq.openpay.data.pay;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public class PayResponse extends BaseResponse {
    public static final int CHANNEL_WECHAT = 1;

    public String serialNumber;
    public String spData;
    public String transactionId;
    public String payTime;
    public String callbackUrl;
    public String totalFee;
    public int payChannelType;

    public boolean isPayByWeChat() {
        return payChannelType == CHANNEL_WECHAT;
    }
}
