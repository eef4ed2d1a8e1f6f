/*
 * Callbacks for the stages of a book purchase: start, loaded error info, request sent, and request
 * success or failure, with the request callbacks carrying a NetResponse of BuyBookInfo.
 */
package com.norveza.payment.listener;

import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.android.bean.buy.BuyErrorInfo;
import com.norveza.android.net.NetResponse;

public interface BuyResultListener {
    void onBuyStart();

    void onBuyInfoLoaded(BuyErrorInfo buyError);

    void onRequestSent(NetResponse<BuyBookInfo> error);

    void onRequestSucceeded(NetResponse<BuyBookInfo> event, Object errorInfo);

    void onRequestFailed(NetResponse<BuyBookInfo> event, Object errorInfo);


}
