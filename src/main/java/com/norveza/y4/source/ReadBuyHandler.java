/*
 * Declares the purchase operations a reading screen works through: fetching purchase info, buying
 * one chapter or a batch, handling buy results, showing the buy dialog and the recharge screen,
 * and listing all catalog entries. buyChapter reports through the PayResultCallback passed with
 * each call. The two result handlers each take a ReadPayListener.PayListener argument, in addition
 * to the one set through setPayListener.
 */
package com.norveza.y4.source;

import android.app.Activity;
import android.content.Context;

import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.android.bean.buy.BuyChapterInfo;
import com.norveza.android.bean.buy.BuyErrorInfo;
import com.norveza.android.bean.buy.BuyInfo;
import com.norveza.android.net.NetResponse;
import com.norveza.core.bean.BookCatalogBean;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4ChapterInfo;
import com.norveza.y4.pay.ReadPayListener;

import java.util.List;

/**
 * getBuyBookInfo hands back its NetResponse as a return value, unlike buyChapter and
 * batchBuyChapters, which return nothing.
 */
public interface ReadBuyHandler {


    /**
     * 设置监听器
     */
    void setPayListener(ReadPayListener.PayListener payListener);


    /**
     * 销毁时释放
     */
    void onDestroy();


    /**
     * 获取购买书籍信息
     */
    NetResponse<BuyBookInfo> getBuyBookInfo(Context context, BuyInfo buyInfo);

    /**
     * 对章节进行购买处理
     */
    void buyChapter(Y4BookInfo y4BookInfo, Y4ChapterInfo y4ChapterInfo, boolean isSubscript, PayResultCallback payResultCallback,
                    Activity activity);

    /**
     * 对购买章生成的回调
     */
    void onBuyChapterResult(ReadPayListener.PayListener payListener, BuyChapterInfo buyData);

    /**
     * 购买书后可能存在的问题
     */
    void onBuyBookResult(ReadPayListener.PayListener payListener, BuyErrorInfo buyState);

    /**
     * 显示购买提示
     */
    void showBuyDialog(String type, Activity activity);

    /**
     * 显示充值界面
     */
    void showRecharge(Context context);

    /**
     * 批量购买多个章节
     */
    void batchBuyChapters(String bookId, String orderType, String[] copyChapterIds);

    /**
     * 获取所有章节的目录
     */
    List<BookCatalogBean> getAllChapterCatalog(String y4BookInfoId, String userId, String sourceId);
}
