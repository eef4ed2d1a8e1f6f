package com.norveza.payment2;

import com.norveza.android.net.NetResponse;
import com.norveza.bean.BalanceInfo;
import com.norveza.bean.CardPriceData;
import com.norveza.bean.RechargeInfo;
import com.norveza.buy.direct.DirectPayModel;

/** The pay and recharge requests the recharge screens and the reader make. */
public interface PaymentService {

    /** The recharge modes; the etag lets the server answer "unchanged". */
    NetResponse<RechargeInfo> fetchPayModes(String userId, String etag);

    /** The amounts offered for a recharge mode. */
    NetResponse<CardPriceData> requestPriceData(String userId, String modeId);

    NetResponse<CardPriceData> getPayOrder(String userId, String modeId);

    void checkDirectPayResult(String userId, String bookId, String transactionId,
            DirectPayModel.DirectPayCallback callback);

    /** The user's balance, read again from the account server (blocks). */
    NetResponse<BalanceInfo> getBookDetail(String userId);

    /** Drops the pending direct-pay callback. */
    void release();
}
