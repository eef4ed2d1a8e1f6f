package com.norveza.payment2;

import android.content.Context;

import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.android.bean.buy.BuyInfo;
import com.norveza.android.net.NetResponse;
import com.norveza.buy.batch.BatchChapterBuyModel;
import com.norveza.buy.singlebook.SingleBookBuyListener;

/**
 * Buys a whole book (pay mode 1) through SingleBookBuyListener and chapters (one or a batch)
 * through BatchChapterBuyModel.
 */
public class BuyServiceImpl implements BuyService {

    private final Context context;

    public BuyServiceImpl(Context context) {
        this.context = context;
    }

    @Override
    public NetResponse<BuyBookInfo> buy(BuyInfo buyInfo) {
        if (buyInfo.getPayMode() == 1) {
            return new SingleBookBuyListener().buy(context, buyInfo);
        }
        return new BatchChapterBuyModel().buy(context, buyInfo);
    }
}
