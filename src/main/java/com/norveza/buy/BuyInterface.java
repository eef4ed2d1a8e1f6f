package com.norveza.buy;

import android.content.Context;

import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.android.bean.buy.BuyInfo;
import com.norveza.android.net.NetResponse;

/**
 * One way of buying (a whole book, a batch of chapters): sends the purchase and answers with the
 * mapped result.
 */
public interface BuyInterface {
    NetResponse<BuyBookInfo> buy(Context context, BuyInfo buyInfo);
}
