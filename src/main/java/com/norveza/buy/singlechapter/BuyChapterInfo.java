package com.norveza.buy.singlechapter;

import com.norveza.android.net.NetResponse;
import com.norveza.buy.singlebook.BuyBookInfo;

/**
 * The server's answer to a batch chapter purchase: the book answer plus the chapters bought.
 */
public class BuyChapterInfo extends BuyBookInfo {

    private static final long serialVersionUID = 1L;

    private com.norveza.android.bean.buy.BuyChapterInfo chapterInfo;

    /** The mapped result of the book answer, with the chapters bought. */
    @Override
    public NetResponse<com.norveza.android.bean.buy.BuyBookInfo> getResult() {
        NetResponse<com.norveza.android.bean.buy.BuyBookInfo> result = super.getResult();
        result.getResult().setChapterInfo(chapterInfo);
        return result;
    }
}
