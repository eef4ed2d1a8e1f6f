/*
 * Operations the payment code hands to whoever implements this interface. They cover opening
 * activities and pay web pages, reading and updating user and book records in a database, and
 * marking catalog chapters as paid. They also cover auto-buy and buy state, monthly subscription
 * lookups, and batch chapter downloads. Some lookups answer through a UserSessionAdapter,
 * PaymentEventAdapter or MonthlyInfoCallback argument instead of, or as well as, a return value.
 * CallExternalListenerImpl is the default: it does nothing except wire web load listeners.
 */
package com.norveza.payment.listener;

import android.app.Activity;
import android.content.Context;

import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.android.net.NetResponse;
import com.norveza.browser.view.SqBrowserView;
import com.norveza.browser.view.SqBrowserView.WebLoadStateListener;
import com.norveza.payment.bean.BookInfo2;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PaymentBookType;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.monthly.MonthlyPayPatch;

import java.util.HashMap;
import java.util.List;

public interface CallExternalListener {

    /**
     * 功能描述 打开外部的Activity
     */
    void openActivity(Context context, int uiFlag, String url, String extraInten);

    void openPayRdoWebActivity(Activity activity, int requestCode, String url, String extra, boolean openInnerBrowser, PaymentInfo paymentInfo);

    /**
     * 功能描述 获取当前用户信息
     * @param userLoginListener 回调监听
     */
    void getUserMessage(UserSessionAdapter userLoginListener);

    /**
     * 功能描述 更新DB中指定用户的指定信息
     */
    void updateUserSpecifiedFieldInDB(String userId, String vipLevel, String ticketCount);

    /**
     * 功能描述 从DB中查询BookInfo数据
     * @param bookId bookId
     * @param eventListener 回调监听
     */
    void getBookInfoDataFromDB(String bookId, PaymentEventAdapter eventListener);

    void updateBookInfoDataDB(String chapterId, int bookType);

    void saveOrUpdateBookInfo(String bookId, String bookName);

    /**
     * 购买完成
     * @param bookid 书籍id
     * @param cid    章节cid
     * @param mPaymentBookType 书籍类型
     */
    void buyBookIsFinished(String bookid, String cid, String batchId, String order, PaymentBookType mPaymentBookType);

    /**
     * 调用书籍源
     * @param bookId  bookId
     */
    void callBookSourceUtils(String bookId);

    /**
     * Returns the name as a String, and the default implementation returns null, so callers must
     * handle a missing name.
     */
    String getChapterName(String orderInfo, String customNumType, String bookId);

    /**
     * 设置书券刷新标志
     */
    void setBookTicketRefreshFlag(boolean needUpdate);

    void fillUserWalletInfo(BuyBookInfo buyBookInfo);

    /**
     * These three methods mark catalog entries as paid at three scopes: a list of chapter ids, a
     * single entry, or all entries.
     */
    void updateCatalogListToPaid(String bookID, String orderId, List<String> chapterIds);

    void updateCatalogToPaid(String bookID, String originalPrice, String orderId);

    void updateCatalogAllToPaid(String price, String originPrice,String payState);

    void updateChapterCatalog(String bookId, boolean isFromNet);

    void setAutoBuyState(String bookId, String status);

    void updateBuyStatus(String bookId, String cid, String vipPriceVolume, List<String> volume);

    /**
     * 设置豆卷购买标志位
     */
    void setDouTicketAdded(boolean isNeedUpdate);

    String addMiguParams();

    /**
     * 获取此章最新的购买时间
     */
    long getLastBuyTime(String bookId, String uid);

    String getExtraDiscount();

    void recordStatus(HashMap<String, String> params, int enter_type);

    /**
     * 清除保存的action id
     */
    void clearEnterActionId();

    /**
     * Paired with clearEnterActionId, and the default implementation returns null.
     */
    String getEnterActionId();

    void bindAccountManager(boolean isConfirm, UserSessionAdapter userLoginListener);

    String getUrlDealer(String baseUrl);


    /**
     * 增加webview加载状态监听类
     */
    void addWebLoadStateListener(SqBrowserView browserView, WebLoadStateListener loadStateListener);
    
    /**
     * Both returns a PaymentInfo and receives a MonthlyInfoCallback, so an implementation can
     * answer either way. The default returns null and never uses the callback.
     */
    PaymentInfo getMonthlyPaymentInfo(String bookId, boolean isNetEnabled, MonthlyPayPatch.MonthlyInfoCallback callback, MonthlyPayPatch.MonthlyItem monthlyItem);
    /**
     * 跳转至连包月频道
     */
    void gotoMonthlyPayChannel(Context context, BookInfo2 bookInfo);

    /**
     * 购买成功后，是否显示去开通按钮
     */
    boolean isMonthlyPaySuccessDialogShowGotoBtn(int type);

    /**
     * 下载批量余章
     * @param context context
     * @param orderInfo orderInfo
     * @param needDownLoadDirect 是否需要直接下载
     * @param netResponse netResponse
     */
    void startDownLoadBatchChapter(Context context, OrderInfo orderInfo, boolean needDownLoadDirect,
                                   NetResponse<BuyBookInfo> netResponse);
}
