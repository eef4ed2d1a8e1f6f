/*
 * Drives book purchases: each buy method notifies BuyResultAdapter that a purchase began, stores
 * some per-request state, and hands the request plus a UiHandler to PaymentModel, whose results
 * come back as Message codes to handleMessage. handleMessage switches on msg.what and casts
 * msg.obj to NetResponse or, for codes 22 to 24, to MonthlyPayPayBean. It then updates the model,
 * calls the buy adapter, the optional PaymentListener and CallExternalListenerImpl, records
 * statistics and, for most codes, posts a PaymentEvent on EventBus. State shared between the
 * request side and the result side lives in fields: isRecharge, orderInfo, payCount and the
 * paymentInfo given at construction or through setPaymentInfo.
 */
package com.norveza.payment.buy;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.android.bean.buy.BuyChapterInfo;
import com.norveza.android.bean.buy.BuyErrorInfo;
import com.norveza.android.net.NetResponse;
import com.norveza.android.utils.event.EventBus;
import com.norveza.android.utils.event.EventMessage;
import com.norveza.base.common.UiHandler;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.statistics.EntrManager;
import com.norveza.base.statistics.EventStatistics;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.BookStatistics;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.payment.R;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PayableResult;
import com.norveza.payment.bean.PaymentBookType;
import com.norveza.payment.bean.PaymentBusinessType;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.event.PaymentEvent;
import com.norveza.payment.listener.BuyResultAdapter;
import com.norveza.payment.listener.CallExternalListenerImpl;
import com.norveza.payment.listener.PaymentListener;
import com.norveza.payment.listener.UserSessionAdapter;
import com.norveza.payment.model.PaymentModel;
import com.norveza.payment.monthly.MonthlyPayPayBean;
import com.norveza.payment.pricechange.PriceChangeView;
import com.norveza.payment.pricechange.PriceSource;
import com.norveza.payment.recharge.RechargeManager;

import java.util.List;

/**
 * Registers itself as the callback of the UiHandler it creates, so results that PaymentModel sends
 * through that handler reach handleMessage of the same instance that issued the request.
 */
public class BuyPresenter implements UiHandler.HandlerCallback, BuyActions {

    private static final String TAG = "BuyPresenter";
    /**
     * 购买结果事件监听器 (与外部交互的接口)
     */
    private BuyResultAdapter buyListener;
    /**
     * 支付核心（调用支付core的功能）
     */
    private PaymentModel paymentCore;

    private Context mContext;
    /**
     * UiHandler built with this instance as its callback; it is passed to each purchase request so
     * that results return to handleMessage.
     */
    private Handler handler;
    /**
     * Read by handleMessage for the book type, the batch-download flag and the order info. The
     * PaymentInfo argument of buyByPayment or buyByPaymentMode does not replace it; only the
     * constructor and setPaymentInfo set it.
     */
    private PaymentInfo paymentInfo;
    /**
     * Optional; set through setPaymentListener or buyWithListener. Codes 22 and 23 notify it, and
     * code 24 hands it to the price-change dialog.
     */
    private PaymentListener paymentListener;
    private CallExternalListenerImpl callExternalListener;
    /**
     * Recharge flag of the latest buyByPayment, buyByPaymentMode or buyByOrder call. Codes 3, 5
     * and 20 use it to choose between the buy_c_rb_suc and buy_c_bb_suc events. payOrder and
     * buyBatchChapters leave it unchanged.
     */
    private boolean isRecharge;
    /**
     * Order from the last buyByOrder call. Code 20 fills in its last chapter id and name and
     * passes it to startDownLoadBatchChapter. It stays null until buyByOrder runs.
     */
    private OrderInfo orderInfo;
    /**
     * Chapter count from buyBatchChapters. Code 21 copies it into the synthesized BuyChapterInfo
     * when the order's business type is PAYMENT_BUSINESS_BUY_BATCH.
     */
    private int payCount;

    public BuyPresenter(Context context, PaymentInfo paymentInfo,
                        BuyResultAdapter buyListener, CallExternalListenerImpl callExternalListener) {

        this.mContext = context;
        this.buyListener = buyListener;
        this.paymentCore = new PaymentModel(context);

        this.callExternalListener = callExternalListener;
        // The external listener also goes to PaymentModel, so the model and this presenter share
        // the same instance.
        paymentCore.setCallExternalListener(callExternalListener);

        this.handler = new UiHandler(this);
        this.paymentInfo = paymentInfo;
    }

    /**
     * Replaces any earlier listener. Results already queued for codes 22 to 24 read the field when
     * they are handled, so they notify the new listener.
     */
    public void setPaymentListener(PaymentListener paymentListener) {
        this.paymentListener = paymentListener;
    }

    /**
     * 购买全本书籍
     *
     * @param paymentInfo 支付信息
     */
    @Override
    public void buyByPayment(PaymentInfo paymentInfo, boolean docut) {
        // Signals onBuyStart before the request is issued. handleMessage later reports the outcome
        // through onBuyInfoLoaded, onRequestSent, onRequestSucceeded or onRequestFailed, depending
        // on the result code.
        if (buyListener != null) {
            buyListener.onBuyStart();
        }
        // Stored before the request so that the success statistics for this purchase read the
        // matching recharge flag.
        isRecharge = docut;
        // Uses the argument, not the paymentInfo field; the result reaches handleMessage later
        // through handler.
        paymentCore.buyWholeBook(paymentInfo, handler);
    }

    /**
     * 根据购买模式购买
     *
     * @param paymentInfo 付款信息
     */
    @Override
    public void buyByPaymentMode(PaymentInfo paymentInfo, boolean isRecharge) {
        if (buyListener != null) {
            buyListener.onBuyStart();
        }
        this.isRecharge = isRecharge;
        // Unlike the other entry points, the model also receives the recharge flag directly.
        paymentCore.buyByChapter(paymentInfo, handler, isRecharge);
    }

    /**
     * 批量购买书籍
     *
     * @param orderInfo 订单
     */
    @Override
    public void buyByOrder(OrderInfo orderInfo, boolean docut) {
        if (buyListener != null) {
            buyListener.onBuyStart();
        }
        isRecharge = docut;
        // Kept for code 20, which writes last-chapter data onto this object and starts the batch
        // download with it.
        this.orderInfo = orderInfo;
        paymentCore.buyBatch(orderInfo, handler);

    }

    /**
     * 设置支付监听后支付订单
     *
     * @param orderInfo 支付信息
     */
    @Override
    public void buyWithListener(OrderInfo orderInfo, PaymentListener paymentListener) {
        // The listener is set before payOrder runs, so the monthly-pay result codes find it.
        setPaymentListener(paymentListener);
        payOrder(orderInfo);
    }

    /**
     * 支付书籍
     */
    public void payOrder(OrderInfo orderInfo) {
        if (buyListener != null) {
            buyListener.onBuyStart();
        }

        // Leaves isRecharge and orderInfo untouched. The monthly-pay cases 22 to 24 read a
        // MonthlyPayPayBean from the message instead of a NetResponse.
        paymentCore.requestMonthlyPay(orderInfo, handler);
    }

    /**
     * 根据链接批量购买书籍
     */
    public void buyBatchChapters(String nextCodeAddr, int payCount) {
        if (buyListener != null) {
            buyListener.onBuyStart();
        }

        // Saved before the request so that code 21 can report how many chapters the batch covered.
        this.payCount = payCount;
        paymentCore.buyByMiguUrl(nextCodeAddr, handler);
    }

    /**
     * 计算支付总价
     */
    public PayableResult calculatePayable(float price, float switchPrice, float rechargeAmount) {
        // Returns the model's result directly; no handler is passed, so handleMessage plays no
        // part in it.
        return paymentCore.calculatePrice(price, switchPrice, rechargeAmount);
    }

    /**
     * Unlisted codes fall to default and are ignored. Codes 25, 27, 22, 23 and 24 post no
     * PaymentEvent. Every other handled code posts one carrying msg.what and the message object,
     * either as received or, for code 21, with a replaced result.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Failure case. The fallback text from resources is replaced by the response message
            // when that message is non-empty. A null response keeps the resource text and skips
            // the statistics.
            case -1:
                String failTip = mContext.getString(R.string.payment_dialog_buy_fail);
                NetResponse result = (NetResponse) msg.obj;
                if (result != null) {
                    LogUtils.i(TAG, "buyResult.getMsg()=" + result.getMsg());
                    if (!TextUtils.isEmpty(result.getMsg())) {
                        failTip = result.getMsg();
                    }

                    // Dereferences the paymentInfo field, so that field must be set whenever a
                    // non-null failure response arrives.
                    if (paymentInfo.isBatchDownload()) {
                        StatisticsAgent.onEvent("MainActivity", "batch_b_fai");
                    } else {
                        StatisticsAgent.onEvent("MainActivity", "batch_bb_fai");
                    }
                }
                // 购买失败，通知界面
                LogUtils.i(TAG, "mPaymentBuyListener is null=" + (buyListener == null));
                // The UI receives a BuyErrorInfo that carries only the message; no error code is
                // set here.
                if (buyListener != null) {
                    BuyErrorInfo buyErrorInfo = new BuyErrorInfo();
                    buyErrorInfo.setErrorMsg(failTip);
                    buyListener.onBuyInfoLoaded(buyErrorInfo);
                }

                // Posted even when the response is null, so EventBus subscribers see every failure
                // message.
                EventBus.post(new PaymentEvent(-1, result, null));
                break;
            // Success path. Everything below needs a response, its result and buyListener. If any
            // of these is missing, only a debug log is written, yet the PaymentEvent is still
            // posted.
            case 3:
                NetResponse cbuyResult = (NetResponse) msg.obj;
                if (cbuyResult != null && cbuyResult.getResult() != null && buyListener != null) {
                    buyListener.onRequestSent(cbuyResult);
                    // The comic flag and the model update are applied between onRequestSent and
                    // onRequestSucceeded, so the succeeded callback works on an already updated
                    // result object.
                    BuyBookInfo data = (BuyBookInfo) cbuyResult.getResult();
                    if (data != null) {
                        data.setIsComicBook(PaymentBookType.PAYMENT_CARTOON_BOOK_TYPE == paymentInfo.getPaymentBookType());
                        paymentCore.onBuyResultUpdated(data);
                    }
                    buyListener.onRequestSucceeded(cbuyResult, null);
                    EventBus.post(new EventMessage());
                    // Reports the entry event and then resets the entry type to 0, so a later
                    // purchase is not counted for the same entry. The extra value is sent only
                    // when the entry source is "ps".
                    if (EntrManager.getEntryType() == 1) {
                        EntrManager.onEntryEvent("ReadActivity", "co_suc", EntrManager
                                        .getEntrySource(), "", "",
                                "ps".equals(EntrManager
                                        .getEntrySource()) ?
                                EntrManager.getEntryExtra() :
                                "");
                        EntrManager.setEntryType(0);
                    }
                    StatisticsAgent.onEventWithParams("ReadActivity", "buy_ch_suc", BookStatistics.buildParams(getUserId(), ((BuyBookInfo)
                            cbuyResult.getResult()).getBookId()));
                    // Comic books get an extra buy_comic_suc event on top of buy_ch_suc.
                    if (PaymentBookType.PAYMENT_CARTOON_BOOK_TYPE == paymentInfo.getPaymentBookType()) {
                        StatisticsAgent.onEventWithParams("ReadActivity", "buy_comic_suc", BookStatistics.buildParams(getUserId(), ((BuyBookInfo) cbuyResult.getResult()).getBookId()));
                    }
                    // The recharge flag from the latest buy call picks the event; for example,
                    // buyByPayment(info, true) leads to buy_c_rb_suc.
                    if (isRecharge) {
                        StatisticsAgent.onEvent("MainActivity", "buy_c_rb_suc");
                    } else {
                        StatisticsAgent.onEvent("MainActivity", "buy_c_bb_suc");
                    }
                } else {
                    LogUtils.d(TAG, "Error call BUY CHAPTER SUCCESS Message but result is null");
                }
                EventBus.post(new PaymentEvent(3, cbuyResult, null));
                break;
            // Same guards as code 3, with these differences: the model is updated through
            // onBookInfoFetched, the adapter gets onRequestFailed, the purchase is recorded with
            // BookStatistics.recordBuy, and the book-level buy_bo_suc event replaces buy_ch_suc.
            case 5:
                NetResponse cbuyResult2 = (NetResponse) msg.obj;
                if (cbuyResult2 != null && cbuyResult2.getResult() != null && buyListener != null) {
                    buyListener.onRequestSent(cbuyResult2);
                    BuyBookInfo data = (BuyBookInfo) cbuyResult2.getResult();
                    if (data != null) {
                        data.setIsComicBook(PaymentBookType.PAYMENT_CARTOON_BOOK_TYPE == paymentInfo.getPaymentBookType());
                        paymentCore.onBookInfoFetched(data);
                    }
                    buyListener.onRequestFailed(cbuyResult2, null);
                    EventBus.post(new EventMessage());
                    BookStatistics.recordBuy(getUserId(), ((BuyBookInfo) cbuyResult2.getResult()).getBookId());

                    // Here the entry event depends on the RechargeManager recharge type rather
                    // than the EntrManager entry type, and the entry type is not reset afterwards.
                    if (RechargeManager.getInstance().getRechargeType() == 1) {
                        EntrManager.onEntryEvent("ReadActivity", "co_suc", EntrManager
                                        .getEntrySource(), "", "",
                                "ps".equals(EntrManager
                                        .getEntrySource()) ?
                                        EntrManager.getEntryExtra() :
                                "");
                    }
                    StatisticsAgent.onEventWithParams("ReadActivity", "buy_bo_suc", BookStatistics.buildParams(getUserId(), ((BuyBookInfo)
                            cbuyResult2.getResult()).getBookId()));
                    if (PaymentBookType.PAYMENT_CARTOON_BOOK_TYPE == paymentInfo.getPaymentBookType()) {
                        StatisticsAgent.onEventWithParams("ReadActivity", "buy_comic_suc", BookStatistics.buildParams(getUserId(), ((BuyBookInfo) cbuyResult2.getResult()).getBookId()));
                    }
                    if (isRecharge) {
                        StatisticsAgent.onEvent("MainActivity", "buy_c_rb_suc");
                    } else {
                        StatisticsAgent.onEvent("MainActivity", "buy_c_bb_suc");
                    }
                } else {
                    LogUtils.d(TAG, "Error call buy book success Message but result is null");
                }

                EventBus.post(new PaymentEvent(5, cbuyResult2, null));
                break;
            // Clears the UI with a null BuyErrorInfo. It then asks the external side for user
            // information through an adapter that reports code 200, a logged-in user and login
            // required. msg.obj is not read.
            case 10:
                if (buyListener != null) {
                    buyListener.onBuyInfoLoaded((BuyErrorInfo) null);
                }
                if (callExternalListener != null) {
                    callExternalListener.getUserMessage(new UserSessionAdapter() {
                        @Override
                        public int getSuccessCode() {
                            return 200;
                        }

                        @Override
                        public boolean isLoggedIn() {
                            return true;
                        }

                        @Override
                        public boolean isLoginRequired() {
                            return true;
                        }
                    });
                }

                EventBus.post(new PaymentEvent(10, null, null));
                break;
            // Price changed. The UI is cleared first. If a response with a result is present, the
            // order's discount is refreshed from it and a PriceChangeView offers the new price.
            case 13:
                if (buyListener != null) {
                    buyListener.onBuyInfoLoaded((BuyErrorInfo) null);
                }
                NetResponse errorNet = (NetResponse) msg.obj;

                if (paymentInfo != null && errorNet != null && errorNet.getResult() != null) {
                    final OrderInfo orderInfo = paymentInfo.getOrderInfo();
                    if (orderInfo != null) {
                        // The server discount string must parse as an integer. Otherwise
                        // Integer.valueOf throws NumberFormatException, and the rest of this case,
                        // including the PaymentEvent, does not run.
                        if (!TextUtils.isEmpty(((BuyBookInfo) errorNet.getResult()).getDiscount())) {
                            orderInfo.setDiscount(Integer.valueOf(((BuyBookInfo) errorNet.getResult()).getDiscount()));
                        }
                        // PriceSource computes each price at call time: the old price from the
                        // order and the new one from the response, for example old "30" against
                        // new "35".
                        new PriceChangeView(mContext, paymentInfo, new PriceSource() {
                            @Override
                            public String getOldPrice() {
                                return orderInfo.getPrice();
                            }

                            @Override
                            public String getNewPrice() {
                                return ((BuyBookInfo) errorNet.getResult()).getPrice();
                            }
                        }, buyListener, callExternalListener).show();
                    }

                    // When the server flags a catalog update, the model refreshes the chapter list
                    // with a comic flag taken from the book type. This runs even when the order
                    // info is null and no dialog is shown.
                    if (((BuyBookInfo) errorNet.getResult()).isUpdateCatalog()) {
                        paymentCore.updateChapterCatalog(((BuyBookInfo) errorNet.getResult()).getBookId(),
                                PaymentBookType.PAYMENT_CARTOON_BOOK_TYPE == paymentInfo.getPaymentBookType() ? true : false);
                    }
                }

                EventBus.post(new PaymentEvent(13, errorNet,  null));
                // Statistics id "211" is recorded for every code-13 message, whether or not a
                // response arrived.
                EventStatistics.onEvent(mContext, "211");
                break;
            // Same as code 13, except that the order discount is not updated from the response.
            case 14:
                if (buyListener != null) {
                    buyListener.onBuyInfoLoaded((BuyErrorInfo) null);
                }
                NetResponse framenet = (NetResponse) msg.obj;

                if (paymentInfo != null && framenet != null && framenet.getResult() != null) {
                    final OrderInfo orderInfo = paymentInfo.getOrderInfo();
                    if (orderInfo != null) {
                        new PriceChangeView(mContext, paymentInfo, new PriceSource() {
                            @Override
                            public String getOldPrice() {
                                return orderInfo.getPrice();
                            }

                            @Override
                            public String getNewPrice() {
                                return ((BuyBookInfo) framenet.getResult()).getPrice();
                            }
                        }, buyListener, callExternalListener).show();
                    }

                    if (((BuyBookInfo) framenet.getResult()).isUpdateCatalog()) {
                        paymentCore.updateChapterCatalog(((BuyBookInfo) framenet.getResult()).getBookId(),
                                PaymentBookType.PAYMENT_CARTOON_BOOK_TYPE == paymentInfo.getPaymentBookType() ? true : false);
                    }
                }

                EventBus.post(new PaymentEvent(14,framenet,  null));
                EventStatistics.onEvent(mContext, "211");
                break;
            // These three codes only clear the UI and forward the raw response to EventBus; there
            // is no model update and no statistics.
            case 15:
            case 16:
            case 18:
                NetResponse contentBuyResult3 = (NetResponse) msg.obj;
                if (buyListener != null) {
                    buyListener.onBuyInfoLoaded((BuyErrorInfo) null);
                }
                EventBus.post(new PaymentEvent(msg.what, contentBuyResult3, null));
                break;
            // Same success flow as code 3, but without the entry event and without the recharge
            // check: buy_c_bb_suc is recorded whatever isRecharge holds.
            case 17:
                NetResponse contentBuyResult = (NetResponse) msg.obj;
                if (contentBuyResult != null && contentBuyResult.getResult() != null && buyListener != null) {
                    buyListener.onRequestSent(contentBuyResult);
                    BuyBookInfo data = (BuyBookInfo) contentBuyResult.getResult();
                    if (data != null) {
                        data.setIsComicBook(PaymentBookType.PAYMENT_CARTOON_BOOK_TYPE == paymentInfo.getPaymentBookType());
                        paymentCore.onBuyResultUpdated(data);
                    }
                    buyListener.onRequestSucceeded(contentBuyResult, null);
                    EventBus.post(new EventMessage());
                    StatisticsAgent.onEventWithParams("ReadActivity", "buy_ch_suc", BookStatistics.buildParams(getUserId(), ((BuyBookInfo) contentBuyResult.getResult()).getBookId()));
                    if (PaymentBookType.PAYMENT_CARTOON_BOOK_TYPE == paymentInfo.getPaymentBookType()) {
                        StatisticsAgent.onEventWithParams("ReadActivity", "buy_comic_suc", BookStatistics.buildParams(getUserId(), ((BuyBookInfo) contentBuyResult.getResult()).getBookId()));
                    }
                    StatisticsAgent.onEvent("MainActivity", "buy_c_bb_suc");
                } else {
                    LogUtils.d(TAG, "Error call CONTENT BUY CHAPTER success Message but result is null");
                }
                EventBus.post(new PaymentEvent(17, contentBuyResult, null));
                break;
            // Batch purchase succeeded. The callbacks and statistics need the response, its result
            // and buyListener. The later last-chapter fill-in, chapter-id reset and download start
            // are checked separately and can run without buyListener.
            case 20:
                NetResponse buyResultBatch = (NetResponse) msg.obj;
                if (buyResultBatch != null && buyResultBatch.getResult() != null && buyListener != null) {
                    buyListener.onRequestSent(buyResultBatch);
                    // call external listener
                    if (callExternalListener != null) {
                        // The book id reaches the external book-source hook before
                        // onRequestSucceeded is called.
                        callExternalListener.callBookSourceUtils(
                                ((BuyBookInfo) buyResultBatch.getResult()).getBookId());
                    }
                    buyListener.onRequestSucceeded(buyResultBatch, null);
                    BuyBookInfo data = (BuyBookInfo) buyResultBatch.getResult();
                    if (data != null) {
                        // Here the model update runs after onRequestSucceeded, the reverse of the
                        // order in codes 3 and 17.
                        data.setIsComicBook(PaymentBookType.PAYMENT_CARTOON_BOOK_TYPE == paymentInfo.getPaymentBookType());
                        paymentCore.onBookInfoFetched(data);
                    }
                    EventBus.post(new EventMessage());

                    BookStatistics.recordBuy(getUserId(), ((BuyBookInfo) buyResultBatch.getResult()).getBookId());
                    StatisticsAgent.onEventWithParams("ReadActivity", "buy_ba_suc", BookStatistics.buildParams(getUserId(), ((BuyBookInfo) buyResultBatch.getResult()).getBookId()));
                    if (PaymentBookType.PAYMENT_CARTOON_BOOK_TYPE == paymentInfo.getPaymentBookType()) {
                        StatisticsAgent.onEventWithParams("ReadActivity", "buy_comic_suc", BookStatistics.buildParams(getUserId(), ((BuyBookInfo) buyResultBatch.getResult()).getBookId()));
                    }
                    // Two independent events: one chosen by the batch-download flag, one by the
                    // recharge flag.
                    if (paymentInfo.isBatchDownload()) {
                        StatisticsAgent.onEvent("MainActivity", "batch_b_suc");
                    } else {
                        StatisticsAgent.onEvent("MainActivity", "batch_bb_suc");
                    }
                    if (isRecharge) {
                        StatisticsAgent.onEvent("MainActivity", "buy_c_rb_suc");
                    } else {
                        StatisticsAgent.onEvent("MainActivity", "buy_c_bb_suc");
                    }
                }

                // Fills in the order's last chapter only when all of these hold: the network type
                // is 1, buyByOrder supplied an order, that order has no last chapter yet, and the
                // response carries chapter info.
                if (NetworkUtils.getNetType(mContext) == 1
                		&& orderInfo != null && TextUtils.isEmpty(orderInfo.getLastChapterId())
                        && buyResultBatch != null && buyResultBatch.getResult() != null 
                        && ((BuyBookInfo) buyResultBatch.getResult()).getChapterInfo() != null) {
                    List<String> list = ((BuyBookInfo) buyResultBatch.getResult()).getChapterInfo().getPayChapterList();
                    if (list != null && !list.isEmpty()) {
                        // The last entry of the paid-chapter list becomes the last chapter; for
                        // example, [c4, c5, c6] gives c6. The chapter name is looked up only if
                        // none is set yet.
                        String cid = list.get(list.size() - 1);
                        orderInfo.setLastChapterId(cid);
                        if (TextUtils.isEmpty(orderInfo.getLastChapterName()) && callExternalListener != null) {
                            orderInfo.setLastChapterName(callExternalListener.getChapterName(orderInfo.getUserId(), orderInfo.getBookId(), cid));
                        }
                    }
                }

                if (paymentInfo != null) {
                    if (paymentInfo.isBatchDownload()) {
                        OrderInfo orderInfo = paymentInfo.getOrderInfo();
                        if (orderInfo != null) {
                            // For batch downloads, the order held inside paymentInfo, which is
                            // fetched separately from the orderInfo field, has its current chapter
                            // reset to its first chapter.
                            orderInfo.setChapterId(orderInfo.getFirstChapterId());
                        }
                    }
                }

                // The download starts with the orderInfo field and the response even when the
                // success block above was skipped, so startDownLoadBatchChapter can receive a null
                // order or response.
                if (NetworkUtils.getNetType(mContext) == 1 || paymentInfo.isBatchDownload()) {
                    if (callExternalListener != null) {
                        callExternalListener.startDownLoadBatchChapter(
                                mContext, orderInfo, true, buyResultBatch);
                    }
                }

                EventBus.post(new PaymentEvent(20, buyResultBatch, null));
                break;
            // Payment completed without a normal result. With pay mode 1 the adapter gets
            // onRequestFailed. Otherwise a fresh BuyBookInfo holding only chapter data replaces
            // the response's result before onRequestSucceeded, so subscribers of the posted event
            // also see the synthesized result.
            case 21:
                NetResponse buyResultBatch6 = (NetResponse) msg.obj;
                if (paymentInfo != null && buyResultBatch6 != null) {
                    OrderInfo pinfo21 = paymentInfo.getOrderInfo();
                    if (pinfo21 != null) {
                        if (1 == pinfo21.getPayMode()) {
                            buyListener.onRequestFailed(buyResultBatch6, null);
                        } else {
                            BuyBookInfo buyBookInfo1 = new BuyBookInfo();
                            BuyChapterInfo buyChapterInfo = new BuyChapterInfo();
                            // For example, after buyBatchChapters(url, 10), a batch-type order
                            // yields payCount 10; other business types leave payCount unset.
                            if (pinfo21.getPaymentBusinessType() == PaymentBusinessType.PAYMENT_BUSINESS_BUY_BATCH) {
                                buyChapterInfo.setPayCount(payCount);
                            }
                            buyChapterInfo.setCid(pinfo21.getChapterId());
                            buyBookInfo1.setChapterInfo(buyChapterInfo);
                            buyResultBatch6.setResult(buyBookInfo1);

                            buyListener.onRequestSucceeded(buyResultBatch6, null);
                        }
                    }

                    if (callExternalListener != null) {
                        // Set for any non-null response once paymentInfo exists, whatever the pay
                        // mode.
                        callExternalListener.setBookTicketRefreshFlag(true);
                    }
                }

                EventBus.post(new PaymentEvent(21, buyResultBatch6, null));
                break;
            // Needs a response with a result and buyListener. The book is saved or updated
            // externally before the UI gets a BuyErrorInfo with code 20309 and the server message.
            // No PaymentEvent is posted.
            case 25:
                NetResponse stateResult = (NetResponse) msg.obj;
                if (stateResult != null && stateResult.getResult() != null) {
                    if (buyListener != null) {
                        OrderInfo pinfo = paymentInfo.getOrderInfo();
                        if (pinfo != null && callExternalListener != null) {
                            callExternalListener.saveOrUpdateBookInfo(pinfo.getBookId(), pinfo.getUserId());
                        }

                        BuyErrorInfo buyErrorInfo = new BuyErrorInfo();
                        buyErrorInfo.setErrorCode(20309);
                        buyErrorInfo.setErrorMsg(stateResult.getMsg());
                        buyListener.onBuyInfoLoaded(buyErrorInfo);
                    }
                }
                break;
            // Raises error 20205 only if the order's current chapter is among the response's
            // buy-diff chapter ids, for example chapter c7 with diff list [c5, c7]. In every other
            // case the message is dropped without any callback.
            case 27:
                NetResponse dataE = (NetResponse) msg.obj;
                if (dataE != null && dataE.getResult() != null) {
                    if (buyListener != null) {
                        OrderInfo tempInfo = paymentInfo.getOrderInfo();
                        if (tempInfo != null) {
                            String chapterId = tempInfo.getChapterId();
                            BuyBookInfo result1 = (BuyBookInfo) dataE.getResult();
                            List<String> diffCids = result1.getBuyDiffCids();

                            if (diffCids != null && !diffCids.isEmpty() && diffCids.contains(chapterId)) {
                                BuyErrorInfo buyErrorInfo = new BuyErrorInfo();
                                buyErrorInfo.setErrorCode(20205);
                                buyErrorInfo.setErrorMsg(dataE.getMsg());
                                buyListener.onBuyInfoLoaded(buyErrorInfo);
                            }
                        }
                    }
                }
                break;
            // Monthly-pay result. Builds a NetResponse that carries only the book id for
            // onRequestSent, and tells the payment listener of success or failure according to
            // isSuccessResponse. Nothing happens when msg.obj is null.
            case 22:
                MonthlyPayPayBean response = (MonthlyPayPayBean) msg.obj;
                if (response != null) {
                    NetResponse<BuyBookInfo> result7 = new NetResponse<>();
                    BuyBookInfo buyBookInfo = new BuyBookInfo();
                    if (response.data != null && response.data.bookInfo != null) {
                        buyBookInfo.setBookId(response.data.bookInfo.bookId);
                    }
                    result7.setResult(buyBookInfo);
                    if (paymentListener != null) {
                        // The payment listener is called before onRequestSent and before the
                        // EventMessage post.
                        if (isSuccessResponse(response)) {
                            paymentListener.onSuccess(response.data, paymentInfo);
                        } else {
                            paymentListener.onFail(response.data);
                        }
                    }
                    if (buyListener != null) {
                        buyListener.onRequestSent(result7);
                    }
                    EventBus.post(new EventMessage());
                }
                break;
            // Does not assume failure: if the bean passes isSuccessResponse, the listener still
            // gets onSuccess. Otherwise onFail receives the bean's data, or null when the bean
            // itself is null.
            case 23:
                LogUtils.i(TAG, "开通包月失败....");
                MonthlyPayPayBean failResponse = (MonthlyPayPayBean) msg.obj;
                if (buyListener != null) {
                    buyListener.onBuyInfoLoaded((BuyErrorInfo) null);
                }
                if (paymentListener != null) {
                    if (isSuccessResponse(failResponse)) {
                        paymentListener.onSuccess(failResponse.data, paymentInfo);
                    } else {
                        paymentListener.onFail(failResponse != null ? failResponse.data : null);
                    }
                }
                break;
            // Monthly price went up. The bean becomes a NetResponse whose message, book id and
            // price come from the bean. A PriceChangeView is then shown with the bean's prompt
            // message and the payment listener attached.
            case 24:
                LogUtils.i(TAG, "开通包月价格变高....");
                if (buyListener != null) {
                    buyListener.onBuyInfoLoaded((BuyErrorInfo) null);
                }
                MonthlyPayPayBean payBean = (MonthlyPayPayBean) msg.obj;
                if (payBean != null) {
                    final NetResponse<BuyBookInfo> result8 = new NetResponse<>();
                    BuyBookInfo buyBookInfo = new BuyBookInfo();
                    result8.setMsg(payBean.message);
                    if (payBean.data != null && payBean.data.bookInfo != null) {
                        buyBookInfo.setBookId(payBean.data.bookInfo.bookId);
                    }
                    if (payBean.data != null && payBean.data.monthlyInfo != null) {
                        MonthlyPayPayBean.MonthlyInfo monthlyInfo = payBean.data.monthlyInfo;
                        // The new price is the monthly info's sdou value converted with
                        // String.valueOf. Without monthly info the price stays unset.
                        buyBookInfo.setPrice(String.valueOf(monthlyInfo.sdou));
                    }
                    result8.setResult(buyBookInfo);
                    if (paymentInfo != null && result8.getResult() != null) {
                        final OrderInfo orderInfo = paymentInfo.getOrderInfo();
                        if (orderInfo != null) {
                            if (!TextUtils.isEmpty(((BuyBookInfo) result8.getResult()).getDiscount())) {
                                orderInfo.setDiscount(Integer.valueOf(((BuyBookInfo) result8.getResult()).getDiscount()));
                            }
                            PriceChangeView view = new PriceChangeView(mContext, paymentInfo, new PriceSource() {
                                @Override
                                public String getOldPrice() {
                                    return orderInfo.getPrice();
                                }

                                @Override
                                public String getNewPrice() {
                                    return ((BuyBookInfo) result8.getResult()).getPrice();
                                }
                            }, buyListener, callExternalListener);
                            view.setPromptMsg(payBean.data != null ? payBean.data.promptMsg : null);
                            // Only this dialog receives the payment listener; codes 13 and 14
                            // build theirs without one.
                            view.setPaymentListener(paymentListener);
                            view.show();

                        }

                        // The catalog-update check reads the locally built BuyBookInfo, not the
                        // bean.
                        if (((BuyBookInfo) result8.getResult()).isUpdateCatalog()) {
                            paymentCore.updateChapterCatalog(((BuyBookInfo) result8.getResult()).getBookId(),
                                    PaymentBookType.PAYMENT_CARTOON_BOOK_TYPE == paymentInfo.getPaymentBookType() ? true : false);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the object that handleMessage reads. Messages handled afterwards use the new value,
     * including messages for requests issued before this call.
     */
    public void setPaymentInfo(PaymentInfo paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    /**
     * Falls back to an empty string when no payment info or order info is set, so the statistics
     * params still receive a user id value.
     */
    private String getUserId() {
        return paymentInfo != null && paymentInfo.getOrderInfo() != null ?
                paymentInfo.getOrderInfo().getUserId() : "";
    }

    /**
     * A response counts as success only with state 200 and non-null data. For example, state 200
     * with null data is treated as failure, and onFail receives null.
     */
    private boolean isSuccessResponse(MonthlyPayPayBean payBean) {
        return payBean != null && payBean.state == 200 && payBean.data != null;
    }
}
