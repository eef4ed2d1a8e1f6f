/*
 * Default CallExternalListener in which every method has an empty body and each value-returning
 * method gives null, 0 or false. The one exception is addWebLoadStateListener, which forwards to
 * the given browser view. The class also implements Serializable. PriceChangeView takes an
 * instance in its constructor and passes it to PaymentView2. Subclass it to override only the
 * operations a caller actually needs.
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

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * CallExternalListener 的空实现
 */
public class CallExternalListenerImpl implements CallExternalListener, Serializable {
    @Override
    public void openActivity(Context context, int uiFlag, String fromWhere, String bookId) {

    }

    @Override
    public void openPayRdoWebActivity(Activity activity, int requestCode, String textSize, String nightMode, boolean useThirdParty, PaymentInfo paymentInfo) {

    }

    /**
     * Never calls back into the listener, so code waiting for setUserId or setUserName hears
     * nothing unless this is overridden.
     */
    @Override
    public void getUserMessage(UserSessionAdapter listener) {

    }

    /**
     * 功能描述 更新DB中指定用户的指定信息
     */
    @Override
    public void updateUserSpecifiedFieldInDB(String fieldType, String userId, String fieldValue) {
    }

    /**
     * Never invokes eventListener, so no loading, error or monthly channel callback fires from
     * here.
     */
    @Override
    public void getBookInfoDataFromDB(String bookId, PaymentEventAdapter eventListener) {
    }

    @Override
    public void updateBookInfoDataDB(String type, int status) {

    }

    @Override
    public void saveOrUpdateBookInfo(String bookId, String categoryId) {

    }

    @Override
    public void buyBookIsFinished(String orderId, String userId, String money, String ticketCount, PaymentBookType mPaymentBookType) {

    }

    @Override
    public void callBookSourceUtils(String bookId) {

    }

    @Override
    public String getChapterName(String cid, String buyType, String bookId) {
        // Always null, so any caller that needs a chapter name must override this.
        return null;
    }

    /**
     * 设置书券刷新标志
     */
    @Override
    public void setBookTicketRefreshFlag(boolean needUpdate) {

    }

    @Override
    public void fillUserWalletInfo(BuyBookInfo buyBookInfo) {

    }

    @Override
    public void updateCatalogListToPaid(String ids, String bookId, List<String> data) {

    }

    @Override
    public void updateCatalogToPaid(String ids, String bookId, String data) {

    }

    @Override
    public void updateCatalogAllToPaid(String ids, String bookId, String data) {

    }

    @Override
    public void updateChapterCatalog(String id, boolean isRefresh) {

    }

    @Override
    public void setAutoBuyState(String status, String bookId) {

    }

    @Override
    public void updateBuyStatus(String orderTag, String bookId, String name, List<String> chapterIds) {

    }

    /**
     * 设置豆卷购买标志位
     */
    @Override
    public void setDouTicketAdded(boolean isNeedUpdate) {

    }


    @Override
    public String addMiguParams() {
        return null;
    }

    /**
     * 获取此章最新的购买时间
     */
    @Override
    public long getLastBuyTime(String bookID, String chapterId) {
        // Always 0, whatever book and chapter are passed.
        return 0;
    }

    @Override
    public String getExtraDiscount() {
        return null;
    }

    @Override
    public void recordStatus(HashMap<String, String> params, int evenValue) {

    }


    @Override
    public void clearEnterActionId() {

    }

    @Override
    public String getEnterActionId() {
        // Null whether or not clearEnterActionId was called, since neither method keeps any state.
        return null;
    }

    @Override
    public void bindAccountManager(boolean needchangeItembuyState, UserSessionAdapter userLoginListener) {

    }

    @Override
    public String getUrlDealer(String url) {
        // Returns null rather than the given url, so a caller that uses the result as an address
        // gets null unless this is overridden.
        return null;
    }

    /**
     * 增加webview加载状态监听类
     */
    @Override
    public void addWebLoadStateListener(SqBrowserView browserView, WebLoadStateListener listener) {
        // There is no null check, so a null browserView throws NullPointerException here.
        browserView.addWebLoadStateListener(listener);
    }

    @Override
    public PaymentInfo getMonthlyPaymentInfo(String bookId, boolean isNetEnabled, MonthlyPayPatch.MonthlyInfoCallback callback, MonthlyPayPatch.MonthlyItem item) {
        // Returns null and never invokes callback, so neither path yields monthly info.
        return null;
    }

    @Override
    public void gotoMonthlyPayChannel(Context context, BookInfo2 bookInfo) {

    }

    @Override
    public boolean isMonthlyPaySuccessDialogShowGotoBtn(int flag) {
        // False for every flag value, so by default the go-to button is not shown after a monthly
        // purchase.
        return false;
    }

    @Override
    public void startDownLoadBatchChapter(Context context, OrderInfo orderInfo, boolean needDownLoadDirect, NetResponse<BuyBookInfo> netResponse) {

    }

}
