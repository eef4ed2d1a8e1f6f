package com.norveza.payment.event;

import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.android.net.NetResponse;

/**
 * Posted on the event bus when a purchase request ends: the result type (the buy handler's
 * message code) and the server's answer.
 */
public class PaymentEvent {
    private final int resultType;
    private final NetResponse<BuyBookInfo> response;

    public PaymentEvent(int resultType, NetResponse response, Object extra) {
        this.resultType = resultType;
        this.response = response;
    }

    public int getResultType() {
        return resultType;
    }

    public NetResponse<BuyBookInfo> getResponse() {
        return response;
    }

    public NetResponse<BuyBookInfo> getBuyResponse() {
        return response;
    }
}
