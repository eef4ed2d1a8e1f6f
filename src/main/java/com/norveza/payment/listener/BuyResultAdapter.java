/*
 * Empty implementations of all five BuyResultListener callbacks, so a subclass overrides only the
 * purchase events it needs. PriceChangeView takes one in its constructor and passes it on to
 * PaymentView2.
 */
package com.norveza.payment.listener;

import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.android.bean.buy.BuyErrorInfo;
import com.norveza.android.net.NetResponse;

public class BuyResultAdapter implements BuyResultListener {
    @Override
    public void onBuyStart() {

    }


    @Override
    public void onRequestSent(NetResponse<BuyBookInfo> error) {

    }

    @Override
    public void onRequestSucceeded(NetResponse<BuyBookInfo> event, Object message) {

    }

    @Override
    public void onRequestFailed(NetResponse<BuyBookInfo> event, Object message) {

    }

    @Override
    public void onBuyInfoLoaded(BuyErrorInfo buyErrorInfo) {

    }
}
