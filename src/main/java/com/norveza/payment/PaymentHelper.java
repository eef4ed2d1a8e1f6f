/*
 * Static entry points for the purchase flow: they assemble OrderInfo and PaymentInfo objects,
 * fetch pricing and bean data from PaymentServiceImpl, and open a PaymentDialog, PaymentView or
 * BatchDownloadView wired to the caller's listeners. Both fetch methods run as TaskManager chains.
 * Each shows the shared loading dialog on the UI thread, calls the service on a worker thread,
 * then dismisses the dialog and hands the result to a ValueCallback2 on the UI thread. Certain
 * non-200 batch states are turned into listener callbacks after local database updates. After a
 * purchase, purchaseBook starts a comics download or a chapter-range download, and autoBuyBatch
 * repeats a purchase through BuyActions. The static paymentDialog, loadingDialog and
 * pendingDownloads fields are shared by every caller, and the methods that show dialogs cast the
 * given Context to Activity.
 */
package com.norveza.payment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.android.app.AppContext;
import com.norveza.android.launch.AppContextHolder;
import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.android.bean.buy.BuyChapterInfo;
import com.norveza.android.net.ApiResponse;
import com.norveza.android.net.NetResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.ListenerWrapper;
import com.norveza.android.utils.preference.PreferenceHelper;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.bean.BalanceUserInfo;
import com.norveza.bean.ChapterBatchBeanInfo;
import com.norveza.bean.MatchBeanInfoBean;
import com.norveza.bean.WrapChapterBatchBarginInfo;
import com.norveza.check.CheckCallback;
import com.norveza.common.BuyStatusUtils;
import com.norveza.common.PreconditionChecker;
import com.norveza.common.SettingsManager;
import com.norveza.common.utils.BitmapFileUtils;
import com.norveza.controller.main.R;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.model.BookInfo;
import com.norveza.download.batch.BatchDownloadApi;
import com.norveza.download.batch.BatchDownloadView;
import com.norveza.download.batch.BatchDownloadingDialog;
import com.norveza.download.batch.DownloadDialogHelper;
import com.norveza.download.database.GeneralDownloadObject;
import com.norveza.download.utils.DownloadKeyUtils;
import com.norveza.model.bean.gson.BookDiscountUserWalletInfo;
import com.norveza.model.download.DownloadBookManager;
import com.norveza.payment.bean.BookInfo2;
import com.norveza.payment.bean.BuyFromType;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PayableResult;
import com.norveza.payment.bean.PaymentBookType;
import com.norveza.payment.bean.PaymentBusinessType;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.bean.PaymentType;
import com.norveza.payment.bean.PaymentViewData;
import com.norveza.payment.buy.BuyActions;
import com.norveza.payment.listener.CallExternalListenerImpl;
import com.norveza.payment.listener.PaymentListener;
import com.norveza.payment.listener.ValueCallback2;
import com.norveza.payment.model.PaymentCalculator;
import com.norveza.payment.recharge.RechargeManager;
import com.norveza.payment.view.PaymentDialog;
import com.norveza.payment.view.PaymentView;
import com.norveza.payment2.PaymentServiceImpl;
import com.norveza.y4.comics.ComicsDownloadManager;
import com.norveza.y4.comics.ComicsDownloadUtil;
import com.norveza.y4.common.utils.BookTypeUtils;
import com.norveza.y4.download.core.DownloadListener;
import com.norveza.y4.download.core.DownloadManager;
import com.norveza.y4.download.core.DownloadTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 支付工具类
 *
 */
public final class PaymentHelper {

    /**
     * Only one payment dialog and one loading dialog are tracked. Every start method replaces
     * paymentDialog, so dismissPayment, resumePayment and isPaying all act on the most
     * recently created one.
     */
    private static LoadingDialog loadingDialog;
    private static PaymentDialog paymentDialog;

    /**
     * Prefix for the LogUtils calls in checkDownloadUrl and autoBuyBatch; it is built once when
     * the class loads.
     */
    private static String TAG = CommonUtils.buildTag("PaymentHelper");
    /** DownloadBookManager holds its callback weakly: each one is kept here until it reports. */
    private static final Set<DownloadBookManager.ResultCallback> pendingDownloads =
            Collections.synchronizedSet(new HashSet<DownloadBookManager.ResultCallback>());

    /**
     * Chapter id written into an order when buildOrderInfo receives a null or empty chapterId, so
     * an OrderInfo built there never carries an empty chapter id.
     */
    private static final String NO_CHAPTER_ID = "-1";

    private PaymentHelper() {
        // Cannot be instantiated
    }

    /**
     * 创建订单
     *
     * @param bookId        图书Id
     * @param chapterId     章节Id
     * @param bookName      图书名称
     * @param payMode       订单来源，整本(1)/单章(2)
     * @param price         价格
     * @param orderDetail   购买详情
     * @param comicsType    漫画类型
     * @return 订单信息
     */
    public static OrderInfo buildOrderInfo(String bookId, String chapterId, String bookName, int payMode, String price, String orderDetail, int comicsType) {
        // Fills a new OrderInfo from the arguments plus the current user id from AccountUtils, so
        // the order always belongs to whoever is signed in when it is built.
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setUserId(AccountUtils.getUserId());
        orderInfo.setBookId(bookId);
        orderInfo.setBookName(bookName);
        // TextUtils.isEmpty treats null and "" the same, so both cases fall through to
        // NO_CHAPTER_ID.
        if (!TextUtils.isEmpty(chapterId)) {
            orderInfo.setChapterId(chapterId);
        } else {
            orderInfo.setChapterId(NO_CHAPTER_ID);
        }
        orderInfo.setPayMode(payMode);
        orderInfo.setPrice(price);
        orderInfo.setOrderDetail(orderDetail);
        // The raw comicsType int is reduced to a boolean here; purchaseBook later routes on this
        // flag alone.
        orderInfo.setComics(BookTypeUtils.isComics(comicsType));
        // Only payMode 1 and 2 set a business type; any other value leaves OrderInfo's default.
        // For example, payMode 2 yields PAYMENT_BUSINESS_BUY_SINGLE_BOOK.
        if (payMode == 1) {
            orderInfo.setPaymentBusinessType(PaymentBusinessType.PAYMENT_BUSINESS_BUY_BOOK);
        } else if (payMode == 2) {
            orderInfo.setPaymentBusinessType(PaymentBusinessType.PAYMENT_BUSINESS_BUY_SINGLE_BOOK);
        }
        return orderInfo;
    }

    /**
     * 创建批订单
     *
     * @param index         所选批价格索引
     * @param batchInfo     批价格信息
     * @param comicsType    漫画类型
     */
    public static OrderInfo buildBatchOrderInfo(int index, WrapChapterBatchBarginInfo.ChapterBatchBarginInfo batchInfo, int comicsType) {
        // Reads every value from the selected batch tier of the server's bargain data; bookName is
        // left null and the price comes from the tier, not from the caller.
        String mBookId = batchInfo.getBookId();

        WrapChapterBatchBarginInfo.BatchInfos mBatchInfo = batchInfo.getBatchInfo();
        String mBookDetails = mBatchInfo.getChapterName();
        int mChapterId = mBatchInfo.getChapterId();
        // index must be a valid position in the tier list; an out-of-range index throws
        // IndexOutOfBoundsException from List.get before any order exists.
        WrapChapterBatchBarginInfo.ChapterBatch mChapterBatch = mBatchInfo.getInfo().get(index);
        float mPrice = mChapterBatch.getCurPrice();//当前用户最终价格
        float mOrg = mChapterBatch.getOrgPrice();//原价价格
        int mDiscount = mChapterBatch.getDiscount();
        int mChapterCount = mChapterBatch.getChapterCount();//章节数量
        List<ChapterBatchBeanInfo> mChapterBatchBeanInfos = batchInfo.getBeanInfo();
        OrderInfo orderInfo = new OrderInfo();
        // The user id comes from AccountManager's current account, which must be non-null here,
        // unlike buildOrderInfo, which uses AccountUtils.
        orderInfo.setUserId(AccountManager.getInstance().getCurrentAccount().getUserId());
        // Batch orders are always payMode 2 with the batch business type, which is what
        // autoBuyBatch tests before calling buyByOrder.
        orderInfo.setPayMode(2);
        orderInfo.setPaymentBusinessType(PaymentBusinessType.PAYMENT_BUSINESS_BUY_BATCH);
        orderInfo.setBookId(mBookId);
        orderInfo.setBookName(null);
        orderInfo.setChapterId(String.valueOf(mChapterId));
        orderInfo.setOrderDetail(mBookDetails);
        orderInfo.setPrice(String.valueOf(mPrice));
        orderInfo.setOriginalPrice(String.valueOf(mOrg));
        orderInfo.setDiscount(mDiscount);
        orderInfo.setChapterCount(mChapterCount);
        orderInfo.setComics(BookTypeUtils.isComics(comicsType));
        // Matches the tier's bean ids against the book-level bean list to fill beanList and
        // beanPrice.
        attachBeanList(orderInfo, mChapterBatch.getBeanIds(), mChapterBatchBeanInfos);
        return orderInfo;
    }

    /**
     * 添加书币列表，计算书币金额
     *
     * @param orderInfo         订单信息
     * @param beanIds           优待书币id
     * @param chapterBatchBeans 优待书币信息
     */
    public static OrderInfo attachBeanList(OrderInfo orderInfo, int[] beanIds, List<ChapterBatchBeanInfo> chapterBatchBeans) {
        // All four conditions must hold. If either input is null or empty, the order is returned
        // untouched and keeps any bean list and bean price it already had.
        if (beanIds != null && beanIds.length > 0 && chapterBatchBeans != null && !chapterBatchBeans.isEmpty()) {
            List<ChapterBatchBeanInfo> beanList = new ArrayList<>();
            float mBeanTotalPrice = 0;
            // The outer loop walks chapterBatchBeans, so the result follows that list's order. For
            // example, beanIds {5,3} with beans 3 (2.0), 4 (1.5) and 5 (1.0) gives beanList [3,5]
            // and a total of 3.0. A duplicated id in beanIds adds the same bean twice.
            for (ChapterBatchBeanInfo info : chapterBatchBeans) {
                for (int beanId : beanIds) {
                    if (beanId == info.getBeanId()) {
                        mBeanTotalPrice += info.getBeanPrice();
                        beanList.add(info);
                    }
                }
            }
            // These replace, not extend, the order's existing bean list and price.
            orderInfo.setBeanList(beanList);
            orderInfo.setBeanPrice(mBeanTotalPrice);
        }
        // The same instance is returned for chaining, so callers may ignore the result.
        return orderInfo;
    }

    /**
     * 设置充值类型
     *
     * @param rechargeType 充值类型
     */
    public static void openRecharge(int rechargeType) {
        // Only records the type on the RechargeManager singleton; nothing is shown here.
        RechargeManager.getInstance().setRechargeType(rechargeType);
    }

    /**
     * 启动支付逻辑
     *
     * @param context              上下文
     * @param paymentInfo          支付数据
     * @param callExternalListener 回调
     */
    public static void startPayment(Context context, PaymentInfo paymentInfo, PaymentListener paymentListener, CallExternalListenerImpl callExternalListener) {
        // Overwrites the tracked dialog reference without dismissing the previous one, then
        // attaches both listeners before showing.
        paymentDialog = new PaymentDialog(context, paymentInfo);
        paymentDialog.setPaymentListener(paymentListener);
        paymentDialog.setCallExternalListenerImpl(callExternalListener);
        paymentDialog.showDialog();
    }

    /**
     * 创建支付的承载view
     *
     * @param context              上下文
     * @param paymentInfo          支付数据
     * @param callExternalListener 回调
     * @return 支付view
     */
    public static PaymentView createPaymentView(Context context, PaymentInfo paymentInfo, PaymentListener callExternalListener, CallExternalListenerImpl callExternalListenerImpl) {
        // bindView runs before the listeners are set. The view is not stored in paymentDialog, so
        // isPaying and dismissPayment do not see it.
        PaymentView paymentView = new PaymentView(context);
        paymentView.bindView(context, paymentInfo);
        paymentView.setPaymentListener(callExternalListener);
        paymentView.setCallExternalListenerImpl(callExternalListenerImpl);
        return paymentView;
    }

    /**
     * 启动支付弹窗
     *
     * @param context              上下文
     * @param paymentInfo          支付数据
     * @param paymentListener      支付结果回调
     * @param callExternalListener js传入的回调
     */
    public static void launchPayment(Context context, PaymentInfo paymentInfo, PaymentListener paymentListener, CallExternalListenerImpl callExternalListener) {
        // Performs exactly the same steps as startPayment and replaces the tracked dialog the same
        // way.
        paymentDialog = new PaymentDialog(context, paymentInfo);
        paymentDialog.setPaymentListener(paymentListener);
        paymentDialog.setCallExternalListenerImpl(callExternalListener);
        paymentDialog.showDialog();
    }

    /**
     * 获取优待书币信息后启动购买弹窗
     *
     * @param context              上下文
     * @param isVerticalScreen     是否竖屏
     * @param orderInfo            订单信息
     * @param comicsType           漫画类型
     * @param paymentListener      支付结果回调
     * @param callExternalListener js传入的回调
     */
    public static void startFullBookPurchase(final Context context, final boolean isVerticalScreen, final OrderInfo orderInfo, final int comicsType,
                                             final PaymentListener paymentListener, final CallExternalListenerImpl callExternalListener) {
        // A null order makes the whole call do nothing, with no toast and no callback.
        if (orderInfo != null) {
            // context must be an Activity because of the cast. Nothing is fetched until the
            // precondition check calls onPassed.
            PreconditionChecker.check((Activity) context, new CheckCallback() {
                @Override
                public void onPassed() {
                    // Picks the query mode sent to the server: the RDO business type wins, then
                    // payMode 1, otherwise "chapter". For example, payMode 2 with a single-book
                    // business type sends "chapter".
                    String way = "chapter";
                    if (PaymentBusinessType.PAYMENT_BUSINESS_BUY_RDO == orderInfo.getPaymentBusinessType()) {
                        way = "full_direct";
                    } else if (1 == orderInfo.getPayMode()) {
                        way = "full";
                    }
                    // fetchMatchBeanData shows the loading dialog, then calls accept on the UI
                    // thread with the response when its state is 200, otherwise with null.
                    fetchMatchBeanData(context, AccountUtils.getUserId(), orderInfo.getBookId(), orderInfo.getChapterId(), way,
                            new ValueCallback2() {
                                @Override
                                public void accept(Object info) {
                                    // A null value covers both a failed request and a non-200
                                    // state, so both end in the same toast.
                                    MatchBeanInfoBean matchBeanInfo = (MatchBeanInfoBean) info;
                                    if (matchBeanInfo != null) {
                                        MatchBeanInfoBean.MatchBeanInfo infoBean = matchBeanInfo.getData();
                                        if (infoBean != null) {
                                            // An order built without a signed-in user gets the
                                            // current id now, before it is priced.
                                            if (TextUtils.isEmpty(orderInfo.getUserId())) {
                                                orderInfo.setUserId(AccountUtils.getUserId());
                                            }
                                            // Beans and discount are written into the order before
                                            // calculatePayable runs, so the calculator receives
                                            // the order with both already set.
                                            attachBeanList(orderInfo, infoBean.getBeanIds(), infoBean.getBeanInfo());
                                            orderInfo.setDiscount(infoBean.getDiscount());
                                            // The balance comes from the cached account, not from
                                            // the match response.
                                            String mUserBalance = AccountManager.getInstance().getCurrentAccount().getBalance();
                                            PayableResult payableResult = PaymentCalculator.calculatePayable(orderInfo, mUserBalance);
                                            // No batch info or buy source applies to a whole-book
                                            // purchase, so both are passed as null and
                                            // buildPaymentInfo skips them.
                                            PaymentInfo paymentInfo = buildPaymentInfo(isVerticalScreen, orderInfo, null, null, comicsType);
                                            paymentInfo.setBeanInfoList(infoBean.getBeanInfo());
                                            paymentInfo.setPayableResult(payableResult);
                                            paymentInfo.setPaymentType(PaymentType.PAYMENT_BUY_TYPE);
                                            // The dialog is created inside the async callback, so
                                            // it replaces whatever paymentDialog held when the
                                            // response arrived.
                                            paymentDialog = new PaymentDialog(context, paymentInfo);
                                            paymentDialog.setPaymentListener(paymentListener);
                                            paymentDialog.setCallExternalListenerImpl(callExternalListener);
                                            paymentDialog.showDialog();
                                        } else {
                                            // A response with no data gets the same message as a
                                            // missing response, but it is read through the
                                            // application context rather than the passed one.
                                            ToastUtils.showToast(AppContext.getAppContext().getResources().getString(R.string.hava_failed_load_payinfo));
                                        }
                                    } else {
                                        // This path is reached when the fetch failed or returned a
                                        // state other than 200.
                                        ToastUtils.showToast(context.getResources().getString(R.string.hava_failed_load_payinfo));
                                    }
                                }
                            });
                }
            });
        }
    }

    /**
     * 获取批价格信息后启动批量购买弹窗
     *
     * @param context               上下文
     * @param orderInfo             订单信息
     * @param comicsType            图书类型
     * @param paymentListener      支付结果回调
     * @param callExternalListener js传入的回调
     */
    public static void startBatchPurchase(final Context context, final boolean isVerticalScreen, final OrderInfo orderInfo,
                                          final int comicsType, final String bookStatus,
                                          final BuyFromType buyFromType, final PaymentListener paymentListener,
                                          final CallExternalListenerImpl callExternalListener) {
        // A null order makes the call a no-op.
        if (orderInfo != null) {
            // As in startFullBookPurchase, context is cast to Activity and the fetch waits for the
            // precondition check.
            PreconditionChecker.check((Activity) context, new CheckCallback() {
                @Override
                public void onPassed() {
                    // fetchBatchInfoData hands back the response even when its state is not 200,
                    // so the state is checked here.
                    fetchBatchInfoData(context, buyFromType, orderInfo, new ValueCallback2() {
                        @Override
                        public void accept(Object info) {
                            // A null response (request failed) ends the flow silently; the loading
                            // dialog has already been dismissed.
                            WrapChapterBatchBarginInfo batchInfo = (WrapChapterBatchBarginInfo) info;
                            if (batchInfo != null) {
                                // Only state 200 can open a dialog. checkAlreadyPaid may instead
                                // report success directly when the chapter is already in the
                                // bought list.
                                if (200 == batchInfo.getState()) {
                                    if (!checkAlreadyPaid(orderInfo, batchInfo.getData(), paymentListener)) {
                                        handleBatchResult(context, batchInfo, isVerticalScreen, orderInfo, comicsType,
                                                bookStatus, buyFromType, paymentListener, callExternalListener);
                                    }
                                } else {
                                    // The server's message is preferred; an empty one falls back
                                    // to the generic network error text.
                                    ToastUtils.showToast(TextUtils.isEmpty(batchInfo.getMessage()) ? AppContext.getAppContext().getString(R.string.net_error_text) : batchInfo.getMessage());
                                    // For FROM_BATCH_BUY_SINGLE_CHAPTER, and for any type not
                                    // listed below, the toast is the only reaction.
                                    if (buyFromType != BuyFromType.FROM_BATCH_BUY_SINGLE_CHAPTER) {
                                        // The member single-chapter source reacts to two states:
                                        // 432 marks the chapter paid and reports success, and 453
                                        // is handed to onMonthlyBatchReturn. The state int is
                                        // compared as a string.
                                        if (buyFromType == BuyFromType.FROM_BATCH_WITH_MEMBER_SINGLE_CHAPTER) {
                                            //返回已经购买的章节
                                            if (orderInfo != null && TextUtils.equals("432", String.valueOf(batchInfo.getState()))) {
                                                // Updates the local catalog, then calls the
                                                // listener's onSuccess with a one-chapter result.
                                                onBatchReturnPaid(orderInfo, paymentListener);
                                            } else if (orderInfo != null && TextUtils.equals("453", String.valueOf(batchInfo.getState()))) {//453:当前图书是包月状态
                                                onMonthlyBatchReturn(orderInfo, paymentListener);
                                            }
                                        } else if (buyFromType == BuyFromType.FROM_BATCH_MEMBER_BENEFITS_TYPE) {
                                            // The member-benefits source reacts to 453 only; other
                                            // failing states get just the toast.
                                            if (orderInfo != null && TextUtils.equals("453", String.valueOf(batchInfo.getState()))) {//453:当前图书是包月状态
                                                onMonthlyBatchReturn(orderInfo, paymentListener);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Same as startPayment but also stamps buyFromType. The stamp goes on the same PaymentInfo
     * object given to the dialog, and it is set before showDialog.
     */
    public static void startPaymentWithType(Context context, PaymentInfo paymentInfo, PaymentListener paymentListener,
                                            CallExternalListenerImpl callExternalListener, BuyFromType buyFromType) {
        paymentDialog = new PaymentDialog(context, paymentInfo);
        paymentDialog.setPaymentListener(paymentListener);
        paymentDialog.setCallExternalListenerImpl(callExternalListener);
        paymentInfo.setBuyFromType(buyFromType);
        paymentDialog.showDialog();
    }

    /**
     * 单章批折扣购买，包括批折扣结构数据和支付数据
     *
     * @param context           上下文
     * @param batchInfo         批折扣数据
     * @param isVerticalScreen  是否竖排
     * @param comicsType        漫画类型
     * @param paymentListener      支付结果回调
     * @param callExternalListener js传入的回调
     * @param buyFromType       批价格类型
     */
    public static void startBatchDiscountPayment(Context context,
                                                 WrapChapterBatchBarginInfo.ChapterBatchBarginInfo batchInfo,
                                                 boolean isVerticalScreen,
                                                 int comicsType,
                                                 PaymentListener paymentListener,
                                                 CallExternalListenerImpl callExternalListener,
                                                 BuyFromType buyFromType) {
        // Needs a bargain object with a non-empty book id; otherwise nothing is shown.
        if (batchInfo != null && !TextUtils.isEmpty(batchInfo.getBookId())) {
            // getBatchInfo is dereferenced without a null check, so the bargain data must carry
            // it.
            WrapChapterBatchBarginInfo.BatchInfos mBatchInfo = batchInfo.getBatchInfo();
            String mBookDetails = mBatchInfo.getChapterName();
            int mChapterId = mBatchInfo.getChapterId();
            // The price passed here is empty; it is set below from the chosen batch tier, and only
            // when a tier list exists.
            OrderInfo orderInfo = buildOrderInfo(batchInfo.getBookId(), String.valueOf(mChapterId),
                    batchInfo.getBookName(), 2, "", mBookDetails, comicsType);
            orderInfo.setUserId(AccountUtils.getUserId());
            // The bargain data and buy source go into the PaymentInfo before the order is fully
            // priced; the order is set again afterwards.
            PaymentInfo paymentInfo = buildPaymentInfo(isVerticalScreen, orderInfo, batchInfo, buyFromType, comicsType);
            paymentInfo.setIsBatchDownload(true);
            paymentInfo.setPaymentType(PaymentType.PAYMENT_BUY_BATCH_DISCOUNT_TYPE);
            paymentInfo.setChapterBatchBarginInfo(batchInfo);
            List<WrapChapterBatchBarginInfo.ChapterBatch> mChapterBarginList = mBatchInfo.getInfo();
            // An empty or null tier list leaves the flow without a dialog or a toast.
            if (mChapterBarginList != null && !mChapterBarginList.isEmpty()) {
                // Prefers the tier flagged as a ticket batch, otherwise the first tier.
                WrapChapterBatchBarginInfo.ChapterBatch mChapterBatch = pickTicketBatch(mChapterBarginList);
                float currentPrice = mChapterBatch.getCurPrice();

                // The tier's last chapter and the bargain's starting chapter bound the range that
                // checkDownloadUrl later requests.
                orderInfo.setLastChapterId(mChapterBatch.getLastChapterId());
                orderInfo.setLastChapterName(mChapterBatch.getLastChapterName());
                orderInfo.setPrice(String.valueOf(currentPrice));
                orderInfo.setOriginalPrice(String.valueOf(mChapterBatch.getOrgPrice()));
                orderInfo.setDiscount(mChapterBatch.getDiscount());
                orderInfo.setChapterCount(mChapterBatch.getChapterCount());
                // Bean price is filled by attachBeanList and then used below as the second input
                // to calculatePayable.
                orderInfo.setBatchBuyBook(true);
                List<ChapterBatchBeanInfo> chapterBatchBeanInfos = batchInfo.getBeanInfo();
                attachBeanList(orderInfo, mChapterBatch.getBeanIds(), chapterBatchBeanInfos);
                orderInfo.setPaymentBusinessType(PaymentBusinessType.PAYMENT_BUSINESS_BUY_BATCH);
                orderInfo.setFirstChapterId(String.valueOf(mChapterId));

                // An empty balance is treated as 0. A non-numeric string throws
                // NumberFormatException, and getUserInfo must be non-null. For example, "12.5"
                // parses to 12.5f.
                float userBalance = 0;
                if (!TextUtils.isEmpty(batchInfo.getUserInfo().getBalance())) {
                    userBalance = Float.parseFloat(batchInfo.getUserInfo().getBalance());
                }
                paymentInfo.setOrderInfo(orderInfo);
                paymentInfo.setBeanInfoList(chapterBatchBeanInfos);

                // Unlike startFullBookPurchase, the payable result uses the balance from the
                // bargain response rather than the cached account, together with the bean total
                // and the tier price.
                paymentInfo.setPayableResult(PaymentCalculator.calculatePayable(userBalance, orderInfo.getBeanPrice(), currentPrice));
                paymentDialog = new PaymentDialog(context, paymentInfo);
                paymentDialog.setPaymentListener(paymentListener);
                paymentDialog.setCallExternalListenerImpl(callExternalListener);
                paymentDialog.showDialog();
            }
        }
    }

    /**
     * 重新显示支付弹窗
     *
     * @param context              上下文
     * @param paymentInfo          支付数据
     * @param callExternalListener js传入的回调
     */
    public static void resumePayment(Context context, PaymentInfo paymentInfo, PaymentListener paymentListener, CallExternalListenerImpl callExternalListener) {
        // An existing dialog is reused as is, so the paymentInfo argument only matters when no
        // dialog is tracked.
        if (paymentDialog == null) {
            paymentDialog = new PaymentDialog(context, paymentInfo);
        }
        // Listeners are always rebound, even on a reused dialog, so callbacks go to the latest
        // caller.
        paymentDialog.setPaymentListener(paymentListener);
        paymentDialog.setCallExternalListenerImpl(callExternalListener);
        paymentDialog.showDialog();
    }

    /**
     * 隐藏支付弹窗
     */
    public static void dismissPayment() {
        // Clearing the reference after dismiss makes isPaying return false and makes resumePayment
        // build a fresh dialog next time.
        if (paymentDialog != null) {
            paymentDialog.dismiss();
            paymentDialog = null;
        }
    }

    /**
     * Routes a 200 batch response by buyFromType: the last-chapter source gets a standard buy
     * dialog, batch download gets a BatchDownloadView, and any other source gets the
     * batch-discount dialog.
     */
    private static void handleBatchResult(Context context, WrapChapterBatchBarginInfo batchInfo, boolean isVerticalScreen,
                                          OrderInfo orderInfo, int comicsType, final String bookStatus,
                                          BuyFromType buyFromType, PaymentListener paymentListener,
                                          CallExternalListenerImpl callExternalListener) {
        // Only a missing data block raises a toast; a null response does nothing.
        if (batchInfo != null) {
            WrapChapterBatchBarginInfo.ChapterBatchBarginInfo barginInfo = batchInfo.getData();
            if (barginInfo == null) {
                //批价返回信息为空，无法获取用信息，订单信息
                ToastUtils.showToast(context.getResources().getString(R.string.hava_failed_load_payinfo));
            } else {
                // Built before the branch so that all three routes share the same order, bargain
                // data and buy source.
                PaymentInfo paymentInfo = buildPaymentInfo(isVerticalScreen, orderInfo, barginInfo, buyFromType, comicsType);
                // The standard buy dialog is opened and a read-screen statistics event is logged
                // after it is shown.
                if (buyFromType == BuyFromType.FROM_BATCH_BUY_LAST_CHAPTER) {
                    paymentInfo.setPaymentType(PaymentType.PAYMENT_BUY_TYPE);
                    paymentDialog = new PaymentDialog(context, paymentInfo);
                    paymentDialog.setPaymentListener(paymentListener);
                    paymentDialog.setCallExternalListenerImpl(callExternalListener);
                    paymentDialog.showDialog();
                    StatisticsAgent.onEvent("ReadActivity", "r_c_cb9");
                } else if (buyFromType == BuyFromType.FROM_BATCH_DOWNLOAD) {
                    // Only the download route carries the book status, and its view is not stored
                    // in paymentDialog, so isPaying and dismissPayment do not track it.
                    paymentInfo.setBookStatus(bookStatus);
                    paymentInfo.setPaymentType(PaymentType.PAYMENT_BUY_BATCH_TYPE);
                    new BatchDownloadView(context, paymentInfo, paymentListener).showDialog();
                } else {
                    // For every remaining source, the discount dialog needs at least one tier; a
                    // null BatchInfos skips both the dialog and the toast.
                    paymentInfo.setPaymentType(PaymentType.PAYMENT_BUY_BATCH_DISCOUNT_TYPE);
                    WrapChapterBatchBarginInfo.BatchInfos mChapterBatch = barginInfo.getBatchInfo();
                    if (mChapterBatch != null) {
                        List<WrapChapterBatchBarginInfo.ChapterBatch> batchList = mChapterBatch.getInfo();
                        if (batchList != null && batchList.size() > 0) {
                            paymentDialog = new PaymentDialog(context, paymentInfo);
                            paymentDialog.setPaymentListener(paymentListener);
                            paymentDialog.setCallExternalListenerImpl(callExternalListener);
                            paymentDialog.showDialog();
                        } else {
                            ToastUtils.showToast(context.getResources().getString(R.string.payment_dialog_no_has_batch_text));
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports whether the tracked dialog is on screen. A dialog created and then hidden but not
     * dismissed through dismissPayment still leaves a non-null reference here.
     */
    public static boolean isPaying() {
        if (paymentDialog != null) {
            return paymentDialog.isShowing();
        } else {
            return false;
        }
    }

    /**
     * Syncs local buy status from the bargain data and tells the caller whether the ordered
     * chapter is already bought. When it is, the success callback is posted instead of opening a
     * dialog.
     */
    private static boolean checkAlreadyPaid(final OrderInfo orderInfo,
                                            WrapChapterBatchBarginInfo.ChapterBatchBarginInfo barginInfo, final PaymentListener listener) {
        boolean alreadyPaid = false;
        // With no bargain data, nothing is synced and the purchase flow continues.
        if (barginInfo == null) {
            return alreadyPaid;
        }
        String mLastBuyTime = barginInfo.getLastBuyTime();
        List<String> mBuyDiffCids = barginInfo.getBuyDiffCids();
        // Runs before the chapter test, so the local buy status is refreshed even when the
        // purchase goes ahead.
        BuyStatusUtils.updateBuyStatus(orderInfo.getBookId(), orderInfo.getUserId(), mLastBuyTime, mBuyDiffCids);
        // A chapter id found in the server's bought list means the order needs no payment.
        if (mBuyDiffCids != null && !mBuyDiffCids.isEmpty() && mBuyDiffCids.contains(orderInfo.getChapterId())) {
            alreadyPaid = true;
            // The toast and callback are posted to the main handler, so the true return value
            // reaches the caller before the listener fires.
            AppContextHolder.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(AppContext.getAppContext().getString(R.string.chapter_has_paid));
                    // Builds the same one-chapter success result that onBatchReturnPaid sends:
                    // type 2, pay count 1, and a list holding only this chapter id.
                    BookInfo2 mBookInfo = new BookInfo2();
                    BuyChapterInfo mBuyChapterInfo = new BuyChapterInfo();
                    String cid = orderInfo.getChapterId();
                    mBuyChapterInfo.setCid(cid);
                    mBuyChapterInfo.setPayCount(1);
                    List<String> mPayList = new ArrayList<>();
                    mPayList.add(cid);
                    mBuyChapterInfo.setPayChapterList(mPayList);
                    mBookInfo.setType(2);
                    mBookInfo.setBuyChapterInfo(mBuyChapterInfo);
                    if (listener != null) {
                        listener.onSuccess(mBookInfo, null);
                    }
                }
            });
        }
        return alreadyPaid;
    }

    /**
     * Returns the first tier whose isTicketBatch is 1, otherwise the first tier; a null or empty
     * list gives null. For example, tiers with flags [0,1,1] pick the second tier.
     */
    private static WrapChapterBatchBarginInfo.ChapterBatch pickTicketBatch(List<WrapChapterBatchBarginInfo.ChapterBatch> mChapterBarginList) {
        WrapChapterBatchBarginInfo.ChapterBatch mChapterBatch = null;
        if (mChapterBarginList != null && !mChapterBarginList.isEmpty()) {
            for (WrapChapterBatchBarginInfo.ChapterBatch tmp : mChapterBarginList) {
                if (tmp.getIsTicketBatch() == 1) {
                    mChapterBatch = tmp;
                    break;
                }
            }
            if (mChapterBatch == null) {
                mChapterBatch = mChapterBarginList.get(0);
            }
        }
        return mChapterBatch;
    }

    private static PaymentInfo buildPaymentInfo(boolean isVerticalScreen, OrderInfo orderInfo,
                                                WrapChapterBatchBarginInfo.ChapterBatchBarginInfo batchInfo, BuyFromType buyFromType, int comicsType) {
        // Every PaymentInfo built here asks the view to refresh the balance and records screen
        // orientation.
        PaymentInfo paymentInfo = new PaymentInfo();
        PaymentViewData viewData = new PaymentViewData();
        viewData.setIsVertical(isVerticalScreen);
        viewData.setIsNeedRefreshBalance(true);
        paymentInfo.setPaymentViewData(viewData);
        paymentInfo.setOrderInfo(orderInfo);
        // Null bargain data leaves the bean list and bargain info unset, as in the whole-book
        // flow.
        if (batchInfo != null) {
            paymentInfo.setBeanInfoList(batchInfo.getBeanInfo());
            paymentInfo.setChapterBatchBarginInfo(batchInfo);
        }
        // A null buy source leaves PaymentInfo's default untouched.
        if (buyFromType != null) {
            paymentInfo.setBuyFromType(buyFromType);
        }
        // This compares comicsType with 2 directly, while buildOrderInfo uses
        // BookTypeUtils.isComics. Any other value keeps the default book type.
        if (2 == comicsType) {
            paymentInfo.setPaymentBookType(PaymentBookType.PAYMENT_CARTOON_BOOK_TYPE);
        }
        return paymentInfo;
    }

    /**
     * 购买图书
     *
     * @param context   上下文
     * @param orderInfo 订单信息
     * @param showToast 显示toast
     * @param listener  结果回调
     */
    public static void purchaseBook(final Context context, final OrderInfo orderInfo,
                                    final boolean showToast, final NetResponse<BuyBookInfo> listener) {
        // Routes on the order's comics flag: comics books download through ComicsDownloadManager
        // using the purchase response, and other books request a chapter-range URL first.
        if (orderInfo.isComics()) {
            purchaseComicsBook(context, orderInfo, showToast, listener);
        } else {
            checkDownloadUrl(context, orderInfo, showToast);
        }
    }

    /**
     * 购买漫画
     *
     * @param context   上下文
     * @param orderInfo 订单信息
     * @param showToast 是否显示toast
     * @param listener  结果回调
     */
    private static void purchaseComicsBook(final Context context, final OrderInfo orderInfo, final boolean showToast, final NetResponse<BuyBookInfo> listener) {
        // A new manager is created per call and captured by the confirm-dialog listener, so it
        // outlives this method until the download starts.
        final DownloadManager downloadManager = new ComicsDownloadManager(context);
        final DownloadListener downloadListener = new DownloadListener() {
            @Override
            public void onStart(DownloadTask downloadTask) {

            }

            @Override
            public void onFinish(int errorCode, DownloadTask downloadTask) {
                // Only when showToast is set does the finished download produce UI, and that UI is
                // posted to the main thread because onFinish may not run there.
                if (showToast) {
                    AppContextHolder.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // A stored preference switches the downloading dialog to a toast; the
                            // dialog path casts context to Activity.
                            if (PreferenceHelper.getBoolean("com.norveza.controller_preferences", "never_show_downloading_view", false)) {
                                ToastUtils.showToast(context.getResources().getString(R.string.batch_downloading_toast));
                            } else {
                                Activity activity = (Activity) context;
                                BatchDownloadingDialog dialog = new BatchDownloadingDialog(activity);
                                dialog.show();
                            }
                        }
                    });
                }
            }
        };

        // The task carries book, user and order detail from the order, plus the chapter list taken
        // from the purchase response.
        final DownloadTask downloadTask = new DownloadTask();
        downloadTask.setBookId(orderInfo.getBookId());
        downloadTask.setUserId(orderInfo.getUserId());
        downloadTask.setDownloadType("1");
        downloadTask.setDetail(orderInfo.getOrderDetail());
        downloadTask.setBookName(orderInfo.getBookName());
        // listener.getResult() must be non-null here; its chapter info becomes the download's
        // chapter list.
        downloadTask.setChapterList(ComicsDownloadUtil.toChapterList(listener.getResult().getChapterInfo()));

        // When confirmation 1 is required, the download starts only from the dialog's click
        // listener, which first records the confirmation with setConfirmed(1).
        if (SettingsManager.getInstance().needConfirm(1)) {
            AppContextHolder.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    DownloadDialogHelper.showDownloadConfirmDialog(context, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SettingsManager.getInstance().setConfirmed(1);
                            // The listener is wrapped with ListenerWrapper in both paths before
                            // being handed to the manager.
                            downloadManager.startDownload(downloadTask, ListenerWrapper.wrap(downloadListener));
                        }
                    });
                }
            });
        } else {
            downloadManager.startDownload(downloadTask, ListenerWrapper.wrap(downloadListener));
        }
    }

    private static void checkDownloadUrl(final Context context,
                                         final OrderInfo orderInfo,
                                         final boolean showToast) {
        // Two chained tasks: the worker requests the download URL for the chapter range from the
        // order's chapter id to its last chapter id, and the UI task builds and starts the
        // download.
        TaskManager mTaskManager = new TaskManager("check_down_load_url").addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                taskData.setResult(BatchDownloadApi.requestChapterRangeUrl(orderInfo.getBookId(),
                        orderInfo.getChapterId(), orderInfo.getLastChapterId(), "4"));
                return taskData;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                ApiResponse fileResponse = (ApiResponse) taskData.getResult();
                // A null or unsuccessful response ends here with no toast or callback.
                if (fileResponse != null) {
                    if (fileResponse.isSuccessful()) {//有下载地址
                        int fileSize = 0;
                        // A missing or non-Integer size throws inside the cast or unboxing; it is
                        // logged and the size stays 0, so the confirm dialog shows
                        // formatFileSize(0).
                        try {
                            fileSize = (Integer) fileResponse.getData("data_key_file_size");
                        } catch (Exception e) {
                            LogUtils.e(TAG, e.getMessage());
                        }
                        String downloadUrl = String.valueOf(fileResponse.getData("data_key_url"));
                        String sizeStr = BitmapFileUtils.formatFileSize(fileSize);
                        final GeneralDownloadObject downloadObject = new GeneralDownloadObject();
                        downloadObject.setDownloadUrl(downloadUrl);
                        downloadObject.setBookId(orderInfo.getBookId());
                        downloadObject.setBookName(orderInfo.getBookName());
                        downloadObject.setEndCid(orderInfo.getLastChapterId());
                        downloadObject.setStartCid(orderInfo.getChapterId());
                        downloadObject.setUserId(orderInfo.getUserId());
                        downloadObject.setDownLoadType(2);
                        // The key is derived from the start and end chapter ids, so it identifies
                        // this exact range.
                        downloadObject.setDownloadKey(DownloadKeyUtils.buildDownloadKey(orderInfo.getChapterId(),
                                orderInfo.getLastChapterId()));
                        // The details join the order detail and the last chapter name with "--".
                        // For example, "Ch 1" and "Ch 20" give "Ch 1--Ch 20".
                        downloadObject.setBookDetails(orderInfo.getOrderDetail() + "--" + orderInfo.getLastChapterName());
                        downloadObject.setShowToast(showToast);

                        // When confirmation 7 is required, a size prompt is shown and counted.
                        // Clicking it logs a second event, records setConfirmed(7) and starts the
                        // download; otherwise the download starts at once.
                        if (SettingsManager.getInstance().needConfirm(7)) {
                            StatisticsAgent.onEvent("MainActivity", "batch_d_nw_p");
                            DownloadDialogHelper.showSizeConfirmDialog(context, sizeStr, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    StatisticsAgent.onEvent("MainActivity", "batch_d_nw_gp");
                                    SettingsManager.getInstance().setConfirmed(7);
                                    startBatchDownload(context, downloadObject, showToast);
                                }
                            });
                        } else {
                            startBatchDownload(context, downloadObject, showToast);
                        }
                    }
                }
                return taskData;
            }
        });
        mTaskManager.execute();
    }

    private static void startBatchDownload(final Context context, GeneralDownloadObject downloadObject, final boolean showToast) {
        // The callback removes itself from pendingDownloads on any result; only a successful
        // result with showToast set leads to UI.
        DownloadBookManager.ResultCallback callback = new DownloadBookManager.ResultCallback() {
            @Override
            public void onResult(boolean result, String desc) {
                // Removal comes before the failure check, so a failed download also releases its
                // entry.
                pendingDownloads.remove(this);
                if (!result) {
                    return;
                }
                if (showToast) {
                    AppContextHolder.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (PreferenceHelper.getBoolean("com.norveza.controller_preferences", "never_show_downloading_view", false)) {
                                ToastUtils.showToast(AppContext.getAppContext().getResources().getString(R.string.batch_downloading_toast));
                            } else {
                                Activity activity = (Activity) context;
                                BatchDownloadingDialog dialog = new BatchDownloadingDialog(activity);
                                dialog.show();
                            }
                        }
                    });
                }
            }
        };
        // The callback is registered before download is called, so it is already held if the
        // manager reports at once.
        pendingDownloads.add(callback);
        DownloadBookManager.getInstance().download("4", downloadObject, callback);
    }


    private static void fetchMatchBeanData(final Context context, final String userId, final String bookId,
                                           final String cid, final String way, final ValueCallback2 valueCallback) {
        // Chain of three tasks: show loading on the UI thread, query the match bean info on a
        // worker thread, then dismiss and call back on the UI thread.
        TaskManager mTaskManager = new TaskManager("getMatchBeanData").addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                // showLoading casts context to Activity the first time a loading dialog is
                // created.
                showLoading(context, context.getString(R.string.payment_dialog_get_buy_info_tip));
                return taskData;
            }
        }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                PaymentServiceImpl mPaymentServiceImpl = new PaymentServiceImpl(context);
                // A null response leaves the task result unset, which the last task reads as a
                // failure.
                MatchBeanInfoBean mInfo = mPaymentServiceImpl.getMatchBeanInfo(userId, bookId, cid, way);
                if (mInfo != null) {
                    taskData.setResult(mInfo);
                }
                return taskData;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                // Loading is dismissed before the callback, so any dialog the callback opens
                // appears after the loading dialog is closed.
                dismissLoading();
                MatchBeanInfoBean info = (MatchBeanInfoBean) taskData.getResult();
                // Any state other than 200 is reduced to null here, so callers never see the
                // server's failing state or message.
                if (info != null && 200 == info.getState()) {
                    valueCallback.accept(info);
                } else {
                    valueCallback.accept(null);
                }
                return taskData;

            }
        });
        mTaskManager.execute();
    }

    private static void fetchBatchInfoData(final Context context, final BuyFromType buyFromType, final OrderInfo orderInfo, final ValueCallback2 valueCallback) {
        // Maps the buy source to the request type. FROM_BATCH_DOWNLOAD gives "2"; single chapter
        // and discount give "1"; member single chapter gives "8"; member benefits gives "9"; any
        // other source, including FROM_BATCH_BUY_LAST_CHAPTER and null, keeps "1".
        String type = "1";
        if (BuyFromType.FROM_BATCH_DOWNLOAD == buyFromType) {
            type = "2";
        } else if (BuyFromType.FROM_BATCH_BUY_SINGLE_CHAPTER != buyFromType && BuyFromType.FROM_BATCH_BUY_DISCOUNT != buyFromType) {
            if (BuyFromType.FROM_BATCH_WITH_MEMBER_SINGLE_CHAPTER == buyFromType) {
                type = "8";
            } else if (BuyFromType.FROM_BATCH_MEMBER_BENEFITS_TYPE == buyFromType) {
                type = "9";
            }
        } else {
            type = "1";
        }
        // The anonymous task below needs an effectively final copy of the branch result.
        String finalType = type;
        String lastBuyTime = null;
        // For these five sources, the stored last-buy time is read synchronously on the calling
        // thread before the tasks start. A missing BookInfo leaves it null.
        if (buyFromType == BuyFromType.FROM_BATCH_BUY_SINGLE_CHAPTER || buyFromType == BuyFromType.FROM_BATCH_BUY_DISCOUNT
                || buyFromType == BuyFromType.FROM_BATCH_BUY_LAST_CHAPTER
                || buyFromType == BuyFromType.FROM_BATCH_WITH_MEMBER_SINGLE_CHAPTER
                || buyFromType == BuyFromType.FROM_BATCH_MEMBER_BENEFITS_TYPE) {
            final BookInfo info = BookInfoProvider.getInstance().getBookInfo("", orderInfo.getBookId(), orderInfo.getUserId());
            if (info != null) {
                lastBuyTime = String.valueOf(info.getLastBuyTime());
            }
        }
        final String finalLastBuyTime = lastBuyTime;
        // Same show, fetch, dismiss-and-call-back chain as fetchMatchBeanData, but with a
        // different result rule at the end.
        TaskManager mTaskManager = new TaskManager("getBatchInfoData").addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                showLoading(context, context.getString(R.string.payment_dialog_get_buy_info_tip));
                return taskData;
            }
        }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                PaymentServiceImpl mPaymentServiceImpl = new PaymentServiceImpl(context);
                // The user, book and chapter come from the order, so the order must already hold a
                // user id.
                WrapChapterBatchBarginInfo mInfo = mPaymentServiceImpl.getBatchBargainInfo(orderInfo.getUserId(),
                        orderInfo.getBookId(), orderInfo.getChapterId(), finalType, finalLastBuyTime);
                if (mInfo != null) {
                    // When the response carries user info, the cached wallet is updated on the
                    // worker thread before the UI sees the result, whatever the response state.
                    WrapChapterBatchBarginInfo.ChapterBatchBarginInfo barginInfo = mInfo.getData();
                    if (barginInfo != null) {
                        BalanceUserInfo balanceUserInfo = barginInfo.getUserInfo();
                        if (balanceUserInfo != null) {
                            BookDiscountUserWalletInfo userInfo = new BookDiscountUserWalletInfo();
                            userInfo.setBalance(balanceUserInfo.getBalance());
                            userInfo.setChapterCouponNum(balanceUserInfo.getChapterCouponNum());
                            userInfo.setFullCouponNum(balanceUserInfo.getFullCouponNum());
                            userInfo.setTicketNum(balanceUserInfo.getTicketNum());
                            AccountManager.getInstance().updateWalletInfo("", userInfo);
                        }
                    }
                    // Unlike fetchMatchBeanData, any non-null response is passed on regardless of
                    // state, so startBatchPurchase can react to particular failing states.
                    taskData.setResult(mInfo);
                }
                return taskData;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                dismissLoading();
                WrapChapterBatchBarginInfo info = (WrapChapterBatchBarginInfo) taskData.getResult();
                if (info != null) {
                    valueCallback.accept(info);
                } else {
                    valueCallback.accept(null);
                }
                return taskData;

            }
        });
        mTaskManager.execute();
    }

    /**
     * Marks the ordered chapter as paid in the local catalog on a worker thread, then reports a
     * one-chapter success on the UI thread.
     */
    private static void onBatchReturnPaid(final OrderInfo orderInfo, final PaymentListener listener) {
        TaskManager mTaskManager = new TaskManager("getBatchReturnPaid").addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                // The database update runs even when listener is null.
                BookCatalogDataHelper.getInstance().updateCatalogToPaid(orderInfo.getBookId(),
                        "", orderInfo.getUserId(), orderInfo.getChapterId());
                return taskData;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                // The result has the same shape checkAlreadyPaid posts: pay count 1 and a list
                // with just this chapter id.
                BuyChapterInfo mBuyChapterInfo = new BuyChapterInfo();
                String cid = orderInfo.getChapterId();
                mBuyChapterInfo.setCid(cid);
                mBuyChapterInfo.setPayCount(1);
                List<String> mPayList = new ArrayList<>();
                mPayList.add(cid);
                mBuyChapterInfo.setPayChapterList(mPayList);
                if (listener != null) {
                    BookInfo2 mBookInfo = new BookInfo2();
                    mBookInfo.setType(2);
                    mBookInfo.setBuyChapterInfo(mBuyChapterInfo);
                    listener.onSuccess(mBookInfo, null);
                }
                return taskData;
            }
        });
        mTaskManager.execute();
    }


    /**
     * Sets the book's monthly flag to "1" and saves it on a worker thread, then reports failure
     * with error code 20309 on the UI thread.
     */
    private static void onMonthlyBatchReturn(final OrderInfo orderInfo, final PaymentListener listener) {
        TaskManager mTaskManager = new TaskManager("dealWithGetBatchReturnBookIsMonthly").addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                BookInfoBean bookInfoBean = BookInfoProvider.getInstance().getBookInfoBean("", orderInfo.getBookId(),
                        orderInfo.getUserId());
                // If the book is not in the local store, nothing is saved, but the failure
                // callback still runs.
                if (bookInfoBean != null) {
                    bookInfoBean.setMonthlyPaymentFlag("1");
                    BookInfoProvider.getInstance().saveOrUpdateBookInfo(bookInfoBean);
                }
                return taskData;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                BookInfo2 mBookInfo = new BookInfo2();
                mBookInfo.setErrorCode(20309);
                if (listener != null) {
                    listener.onFail(mBookInfo);
                }
                return taskData;
            }
        });
        mTaskManager.execute();
    }

    /**
     * Delegates to BuyActions.buyByPayment with the whole PaymentInfo.
     */
    public static void sendPayment(BuyActions buyActions, PaymentInfo paymentInfo, boolean isAutoBuy) {
        buyActions.buyByPayment(paymentInfo,isAutoBuy);
    }

    /**
     * Delegates to buyByPaymentMode; autoBuyBatch also calls this for payMode 2 orders that are
     * not batch orders.
     */
    public static void sendBatchPayment(BuyActions buyActions, PaymentInfo paymentInfo, boolean isAutoBuy) {
        buyActions.buyByPaymentMode(paymentInfo, isAutoBuy);
    }

    /**
     * Only the order and the listener reach BuyActions; the rest of the PaymentInfo is not passed.
     */
    public static void submitOrder(BuyActions buyActions, PaymentInfo paymentInfo, PaymentListener listener) {
        buyActions.buyWithListener(paymentInfo.getOrderInfo(), listener);
    }

    /**
     * Repeats a purchase automatically from a previous PaymentInfo. It proceeds only when the buy
     * source is a batch type, an order exists, and that order's payMode is 2.
     */
    public static void autoBuyBatch(BuyActions buyActions, PaymentInfo paymentInfo) {
        // payMode stays -1 unless an order is found, which makes the final check skip every
        // purchase.
        OrderInfo mOrderInfo = null;
        int payMode = -1;
        if (paymentInfo != null) {
            BuyFromType mBuyFromType = paymentInfo.getBuyFromType();
            LogUtils.d(TAG, "[autoBuyBatch] mBuyFromType=" + mBuyFromType);
            // For these five sources, an order is required. Without one, paymentInfo is dropped
            // and payMode stays -1.
            if (BuyFromType.FROM_BATCH_BUY_SINGLE_CHAPTER == mBuyFromType || BuyFromType.FROM_BATCH_BUY_DISCOUNT == mBuyFromType
                    || BuyFromType.FROM_BATCH_BUY_LAST_CHAPTER == mBuyFromType
                    || BuyFromType.FROM_BATCH_WITH_MEMBER_SINGLE_CHAPTER == mBuyFromType
                    || BuyFromType.FROM_BATCH_MEMBER_BENEFITS_TYPE == mBuyFromType) {
                if (paymentInfo.getOrderInfo() != null) {
                    mOrderInfo = paymentInfo.getOrderInfo();
                    payMode = mOrderInfo.getPayMode();
                } else {
                    paymentInfo = null;
                }
            } else if (BuyFromType.FROM_BATCH_DOWNLOAD == mBuyFromType
                    && paymentInfo.getOrderInfo() != null) {
                // The batch download source also needs an order. Any other source, or download
                // without an order, clears paymentInfo.
                mOrderInfo = paymentInfo.getOrderInfo();
                payMode = mOrderInfo.getPayMode();
            } else {
                paymentInfo = null;
            }
        }
        // Reaching here with payMode 2 guarantees that mOrderInfo and paymentInfo are non-null,
        // since payMode is only set together with them.
        if (payMode == 2) {//单章或者批量
            // Batch business orders need bargain data to continue. For example, a
            // FROM_BATCH_DOWNLOAD PaymentInfo with a batch order and bargain info ends in
            // buyByOrder(order, true).
            if (mOrderInfo.getPaymentBusinessType() == PaymentBusinessType.PAYMENT_BUSINESS_BUY_BATCH) {
                if (paymentInfo.getChapterBatchBarginInfo() == null) {
                    //没有批量购买信息，无法自动下一章购买
                    ToastUtils.showToast(AppContext.getAppContext().getString(R.string.payment_no_batch_buy_tips));
                    return;
                }
                // This is the same object as mOrderInfo; it is read again only for logging and for
                // the call.
                OrderInfo orderInfo = paymentInfo.getOrderInfo();
                if (orderInfo != null) {
                    LogUtils.d(TAG, "[buyMatchInfo] bookid=" + orderInfo.getBookId() + ",cid=" + orderInfo.getChapterId()
                            + ",bookName=" + orderInfo.getBookName() + ",firstCid=" + orderInfo.getFirstChapterId()
                            + ",detail=" + orderInfo.getOrderDetail() + ",lastCid=" + orderInfo.getLastChapterId()
                            + ",lastCName=" + orderInfo.getLastChapterName());
                }
                // The order alone is sent, with auto-buy set to true.
                buyActions.buyByOrder(orderInfo, true);
            } else {
                // Non-batch payMode 2 orders go through buyByPaymentMode with auto-buy set to
                // true.
                sendBatchPayment(buyActions, paymentInfo, true);
            }
        }
    }

    /**
     * The dialog is created once with the first caller's Activity and reused until dismissLoading,
     * so later calls only change its message.
     */
    public static void showLoading(Context context, String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog((Activity) context);
            // Touching outside does not close it; only dismissLoading does.
            loadingDialog.setCancelableOnTouch(false);
        }
        loadingDialog.showMessage(message);
    }

    public static void dismissLoading() {
        if (loadingDialog != null) {
            // Clearing the reference makes the next showLoading build a new dialog bound to that
            // caller's Activity.
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
