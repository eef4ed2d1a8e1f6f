package com.norveza.payment2;

import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.android.bean.buy.BuyInfo;
import com.norveza.android.net.NetResponse;

/** Buys what a BuyInfo describes with the user's balance (blocks). */
public interface BuyService {
    NetResponse<BuyBookInfo> buy(BuyInfo buyInfo);
}
