/*
 * Places purchase orders for whole books, single chapters, chapter batches, purchase links and
 * monthly subscriptions, each on a background thread, and reports the outcome to the caller's
 * Handler as a Message whose what code is picked from the server result code and whose obj is the
 * response. The three BuyService paths share buildBuyInfo, which turns an OrderInfo into a BuyInfo
 * and fires benefit-usage statistics before the blocking buy call. The optional
 * CallExternalListenerImpl is the shared state through which results reach the rest of the app:
 * wallet refresh, chapters marked paid, buy status, auto-buy and ticket flags. Every use of it is
 * null-checked, so orders still run and post results without one. onBuyResultUpdated and
 * onBookInfoFetched are follow-up hooks that refresh the catalog, show server pop-up text and
 * record a given ticket.
 */
package com.norveza.payment.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.norveza.android.app.AppContext;
import com.norveza.android.bean.buy.BuyBookExtInfo;
import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.android.bean.buy.BuyInfo;
import com.norveza.android.net.NetResponse;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.preference.PreferenceHelper;
import com.norveza.base.common.MyTask;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.EventStatistics;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.bean.ChapterBatchBeanInfo;
import com.norveza.payment.R;
import com.norveza.payment.bean.MemberBenefitsInfo;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PayableResult;
import com.norveza.payment.bean.PaymentBusinessType;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.listener.CallExternalListenerImpl;
import com.norveza.payment.migu.BuyBookLoader;
import com.norveza.payment.monthly.MonthlyPayPayBean;
import com.norveza.payment.monthly.MonthlyPayService;
import com.norveza.payment.monthly.PayParams;
import com.norveza.payment.recharge.RechargeManager;
import com.norveza.payment2.BuyService;
import com.norveza.payment2.BuyServiceImpl;

import java.util.List;

public class PaymentModel implements PaymentService {
    /**
     * Log tag for every LogUtils line in this class, built through CommonUtils.buildTag.
     */
    private static final String TAG = CommonUtils.buildTag("PaymentModel");
    /**
     * Used only as the context for the EventStatistics events fired when a whole-book or chapter
     * purchase starts.
     */
    private Context mContext;
    /**
     * Null until setCallExternalListener is called; each step that needs it reads the field when
     * that step runs, so a listener set mid-purchase can still be picked up by later steps.
     */
    private CallExternalListenerImpl callExternalListener;

    /**
     * Type code buyWholeBook passes into buildBuyInfo, where it selects the direct-pay and
     * book-coupon branch; it holds the same value as BUY_TYPE_BOOK.
     */
    private static final int DEFAULT_BUY_TYPE = 1;
    /**
     * Chapter and batch type codes; buildBuyInfo branches on these exact values, so changing one
     * changes which fields a BuyInfo receives.
     */
    private final int BUY_TYPE_CHAPTER = 0;
    private final int BUY_TYPE_BOOK = 1;
    private final int BUY_TYPE_BATCH = 2;

    /**
     * Performs the network purchase for whole-book, chapter and batch orders; the link and monthly
     * paths use other loaders.
     */
    private BuyService buyService;

    public PaymentModel(Context context) {
        this.mContext = context;
        // One BuyService per model, bound to the same context; the listener stays null until set.
        this.buyService = new BuyServiceImpl(context);
    }

    /**
     * Delegates straight to PaymentCalculator with the price and both extra discounts; this model
     * adds nothing and keeps no state for it.
     */
    @Override
    public PayableResult calculatePrice(float price, float monthExtraDiscount,
                                        float vipCouponExtraDiscount) {
        return PaymentCalculator.calculate(price, monthExtraDiscount, vipCouponExtraDiscount);
    }

    public void setCallExternalListener(CallExternalListenerImpl listener) {
        this.callExternalListener = listener;
    }

    /**
     * Copies book, pay mode, price, chapter, user and joined bean ids into a fresh BuyInfo, then
     * adds fields by type: whole-book gets the direct-pay flag and book-coupon count; batch gets
     * count, discount, batch type, chapter-coupon count and default-price flag; chapter gets batch
     * type and chapter-coupon count. Each call also fires the benefit statistics for the order, so
     * building twice reports twice.
     */
    private BuyInfo buildBuyInfo(OrderInfo orderInfo, int bookType) {
        BuyInfo buyInfo = new BuyInfo();
        buyInfo.setBookId(orderInfo.getBookId());
        buyInfo.setPayMode(orderInfo.getPayMode());
        buyInfo.setPrice(orderInfo.getPrice());
        buyInfo.setChapterId(orderInfo.getChapterId());
        buyInfo.setUserId(orderInfo.getUserId());
        // A missing or empty bean list becomes "-1" here, see joinBeanIds.
        buyInfo.setBeanInfoIds(joinBeanIds(orderInfo.getBeanList()));

        if (callExternalListener != null) {
            buyInfo.setLastBuyTime(callExternalListener.getLastBuyTime(orderInfo.getBookId(),
                    orderInfo.getUserId()));
        }
        // The listener's month extra discount is applied only when non-empty; the batch branch
        // below clears it again, so batch orders never carry it.
        if (callExternalListener != null
                && !TextUtils.isEmpty(callExternalListener.getExtraDiscount())) {
            buyInfo.setMonthExtraDiscount(callExternalListener.getExtraDiscount());
        }
        if (bookType == DEFAULT_BUY_TYPE) {
            // Direct pay is true only for the PAYMENT_BUSINESS_BUY_RDO business type; buyWholeBook
            // later reads this flag to choose which bean statistic to fire.
            buyInfo.setIsDirectPay(orderInfo.getPaymentBusinessType()
                    == PaymentBusinessType.PAYMENT_BUSINESS_BUY_RDO);
            buyInfo.setVipCouponCount(orderInfo.getBookBenefitsCnt());
        } else if (bookType == BUY_TYPE_BATCH) {
            // Count and discount are sent as String.valueOf text, and the month discount is forced
            // to null even when the listener supplied one.
            buyInfo.setChapterCount(String.valueOf(orderInfo.getChapterCount()));
            buyInfo.setDiscount(String.valueOf(orderInfo.getDiscount()));
            buyInfo.setIsBatch(true);
            buyInfo.setMonthExtraDiscount(null);
            buyInfo.setBatchType(orderInfo.getBatchType());
            buyInfo.setVipCouponCount(orderInfo.getChapterBenefitsCnt());
            buyInfo.setIsDefaultPrice(orderInfo.getIsDefaultPrice());
        } else if (bookType == BUY_TYPE_CHAPTER) {
            // Chapter orders keep the listener's month discount, unlike batch orders, and never
            // set the direct-pay flag.
            buyInfo.setBatchType(orderInfo.getBatchType());
            buyInfo.setVipCouponCount(orderInfo.getChapterBenefitsCnt());
        }

        // 权益使用情况埋点
        reportBenefitStats(orderInfo);
        return buyInfo;
    }

    /**
     * Fires two start statistics on the calling thread, then runs the purchase on a new plain
     * Thread rather than MyTask. The whole body sits inside a catch, so any exception, including
     * one from the network call, still reaches the handler as what -1 with the localized
     * buy-failure text.
     */
    @Override
    public void buyWholeBook(final PaymentInfo paymentInfo,
                             final Handler handler) {
        EventStatistics.onEvent(mContext, "162");
        StatisticsAgent.onEvent("ReadActivity", "rp_b4");
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    OrderInfo orderInfo = paymentInfo.getOrderInfo();
                    String bookStatus = paymentInfo.getBookStatus();
                    // Built on the worker thread, so the listener getters and benefit statistics
                    // inside buildBuyInfo run off the caller's thread too.
                    BuyInfo buyInfo = buildBuyInfo(orderInfo, DEFAULT_BUY_TYPE);

                    // 上行数据打LOG
                    LogUtils.info(TAG,
                            "【按本购买】=" + "payMode=" + buyInfo.getPayMode() + ", bookId='"
                                    + buyInfo.getBookId() + "', price='" + buyInfo.getPrice()
                                    + "', isDirectPay=" + buyInfo.isDirectPay()
                                    + "', beanInfoIds='" + buyInfo.getBeanInfoIds());

                    // Blocking network call; every step below depends on its result code and
                    // result.
                    NetResponse<BuyBookInfo> response = buyService.buy(buyInfo);
                    LogUtils.info(TAG, "【全本购买结果】bid=" + orderInfo.getBookId()
                            + ",code = " + response.getResultCode() + ",msg= " + response.getMsg());

                    // Listener side effects run only on plain 200: refresh the wallet from the
                    // result, then report the finished book with the book status and book type
                    // taken from the PaymentInfo.
                    if (200 == response.getResultCode()) {
                        if (callExternalListener != null) {
                            // 更新充值信息
                            callExternalListener.fillUserWalletInfo(response
                                    .getResult());
                            callExternalListener.buyBookIsFinished(
                                    buyInfo.getBookId(), orderInfo.getChapterId(),
                                    buyInfo.getUserId(), bookStatus,
                                    paymentInfo.getPaymentBookType());
                        }

                        LogUtils.info(TAG, "【全本购买成功】beanId=" + orderInfo.getBeanList()
                                + ",isDirectPay = " + buyInfo.isDirectPay());
                        // The bean statistic fires only when beans were attached and the bean
                        // price is positive; direct-pay orders report under a different event from
                        // normal ones.
                        if (orderInfo.getBeanList() != null
                                && !orderInfo.getBeanList().isEmpty()
                                && orderInfo.getBeanPrice() > 0) {
                            if (buyInfo.isDirectPay()) {
                                StatisticsAgent.onEventWithParams(
                                        "ReadActivity",
                                        "r_rdod7", null);
                            } else {
                                StatisticsAgent.onEventWithParams(
                                        "ReadActivity",
                                        "r_bd5", null);
                            }
                        }
                    }

                    // updateBuyStatus dereferences the result, so it is reached only when a result
                    // exists, but then for any code, failures included.
                    if (null != response.getResult()) {
                        // 打印返回信息
                        LogUtils.info(
                                TAG,
                                "[返回]bid="
                                        + response.getResult().getBookId()
                                        + ",update="
                                        + response.getResult()
                                        .isUpdateCatalog() + ",price="
                                        + response.getResult().getPrice());
                        updateBuyStatus(orderInfo, response);
                    }
                    // Codes map to what values: 200, 20216 and 20217 all report success as 5,
                    // 20001 gives 10, 20202 gives 14, 20303 gives 15, 20302 gives 16, 20301 gives
                    // 18, 20309 gives 25, and anything else gives -1. Any receiver switching on
                    // these numbers depends on this table.
                    if (200 == response.getResultCode()) {
                        sendResult(handler, 5, response);
                    } else if (20001
                            == response.getResultCode()) {
                        sendResult(handler, 10,
                                response);
                    } else if (20202
                            == response.getResultCode()) {
                        sendResult(handler, 14,
                                response);
                    }
                    else if (20303
                            == response.getResultCode()) {
                        sendResult(handler, 15, response);
                    } else if (20302
                            == response.getResultCode()) {
                        sendResult(handler, 16, response);
                    } else if (20301
                            == response.getResultCode()) {
                        sendResult(handler, 18, response);
                    }
                    else if (20216
                            == response.getResultCode()) {
                        // Before reporting 20216 as success, the whole catalog is marked paid;
                        // note the user id comes before the book id here, with an empty third
                        // argument.
                        if (callExternalListener != null) {
                            callExternalListener.updateCatalogAllToPaid(buyInfo.getUserId(),
                                    buyInfo.getBookId(), "");
                        }
                        sendResult(handler, 5, response);
                    } else if (20217
                            == response.getResultCode()) {
                        // 20217 is reported as success without touching the catalog or wallet.
                        sendResult(handler, 5, response);
                    } else if (20201
                            == response.getResultCode()
                            || 20219
                            == response.getResultCode()
                            || 20220
                            == response.getResultCode()
                            || 20221
                            == response.getResultCode()) {
                        // These four codes still hand the response's wallet data to the listener
                        // before reporting failure as -1.
                        if (callExternalListener != null) {
                            callExternalListener.fillUserWalletInfo(response
                                    .getResult());
                        }
                        sendResult(handler, -1, response);
                    } else if (20309
                            == response.getResultCode()) {
                        sendResult(handler, 25, response);
                    } else {
                        sendResult(handler, -1, response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Only the message is set on this response, so a receiver handling -1 cannot
                    // rely on a result being present.
                    NetResponse<BuyBookInfo> failResponse = new NetResponse<>();
                    failResponse.setMsg(AppContext.getAppContext().getResources().getString(R.string.payment_dialog_buy_fail));
                    sendResult(handler, -1, failResponse);
                }
            }
        }).start();
    }

    /**
     * Chapter purchase on MyTask's background runner, following buyWholeBook with these
     * differences: success marks only this chapter paid, success is 17 when isContentPayBack is
     * true and 3 otherwise, and 20202 maps to 13. There are no 20216 or 20217 branches, so those
     * codes fall through to -1.
     */
    @Override
    public void buyByChapter(final PaymentInfo paymentInfo, final Handler handler, final boolean isContentPayBack) {
        EventStatistics.onEvent(mContext, "155");
        StatisticsAgent.onEvent("ReadActivity", "rp_b1");

        // This catch wraps only the scheduling call; run() has no catch of its own, so an
        // exception thrown inside it posts no message to the handler, unlike buyWholeBook.
        try {
            MyTask.runInBackground(new Runnable() {

                @Override
                public void run() {
                    OrderInfo orderInfo = paymentInfo.getOrderInfo();
                    BuyInfo buyInfo = buildBuyInfo(orderInfo, BUY_TYPE_CHAPTER);
                    LogUtils.info(TAG, "【按章购买】bid=" + buyInfo.getBookId()
                            + ",cid=" + buyInfo.getChapterId() + ",uid="
                            + buyInfo.getUserId() + ",price="
                            + buyInfo.getPrice() + ",beanId="
                            + buyInfo.getBeanInfoIds()
                            + ",monthlyDiscount="
                            + buyInfo.getMonthExtraDiscount());

                    NetResponse<BuyBookInfo> response = buyService.buy(buyInfo);
                    LogUtils.info(TAG, "返回状态：" + response.getResultCode() + ",message="
                            + response.getMsg());
                    // On 200 the wallet is refreshed and only this chapter is marked paid, with
                    // arguments in book, user, chapter order, unlike the user-first order of the
                    // catalog calls in the other paths.
                    if (200 == response.getResultCode()) {
                        LogUtils.info(TAG, "购买成功 bid=" + orderInfo.getBookId() + ",cid="
                                + orderInfo.getChapterId() + ",上行beanId="
                                + orderInfo.getBeanList());

                        if (callExternalListener != null) {
                            callExternalListener.fillUserWalletInfo(response
                                    .getResult());
                            callExternalListener.updateCatalogToPaid(
                                    orderInfo.getBookId(), orderInfo.getUserId(), orderInfo.getChapterId());
                        }

                        // One bean event regardless of direct pay, since chapter orders never set
                        // that flag in buildBuyInfo.
                        if (orderInfo.getBeanList() != null
                                && !orderInfo.getBeanList().isEmpty()
                                && orderInfo.getBeanPrice() > 0) {
                            StatisticsAgent.onEventWithParams("ReadActivity",
                                    "r_cd6", null);
                        }
                    }
                    // As in buyWholeBook, buy status is updated whenever a result exists, whatever
                    // the code.
                    if (null != response.getResult()) {
                        // 打印返回信息
                        LogUtils.info(
                                TAG,
                                "[返回]bid="
                                        + response.getResult().getBookId()
                                        + ",update="
                                        + response.getResult()
                                        .isUpdateCatalog()
                                        + ",price="
                                        + response.getResult().getPrice()
                                        + ",getDiscount="
                                        + response.getResult().getDiscount()
                                        + ",isContentPayBack="
                                        + isContentPayBack);
                        updateBuyStatus(orderInfo, response);
                    }
                    if (200 == response.getResultCode()) {
                        // isContentPayBack only changes the success what value, 17 versus 3;
                        // failure codes are reported the same either way.
                        if (isContentPayBack) {
                            sendResult(handler, 17,
                                    response);
                        } else {
                            sendResult(handler, 3,
                                    response);
                        }
                    } else if (20001
                            == response.getResultCode()) {
                        sendResult(handler, 10,
                                response);
                    } else if (20202
                            == response.getResultCode()) {
                        // Chapter orders report 20202 as 13, where whole-book orders use 14.
                        sendResult(handler, 13,
                                response);
                    }
                    else if (20303
                            == response.getResultCode()) {
                        sendResult(handler, 15, response);
                    } else if (20302
                            == response.getResultCode()) {
                        sendResult(handler, 16, response);
                    } else if (20301
                            == response.getResultCode()) {
                        sendResult(handler, 18, response);
                    } else if (20201
                            == response.getResultCode()
                            || 20219
                            == response.getResultCode()
                            || 20220
                            == response.getResultCode()
                            || 20221
                            == response.getResultCode()) {
                        // Same four wallet-refresh failure codes as the whole-book path, again
                        // ending in -1.
                        if (callExternalListener != null) {
                            callExternalListener.fillUserWalletInfo(response
                                    .getResult());
                        }
                        sendResult(handler, -1, response);
                    } else if (20309
                            == response.getResultCode()) {
                        sendResult(handler, 25, response);
                    } else {
                        sendResult(handler, -1, response);
                    }
                }
            }, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Batch purchase of several chapters. Unlike the other two paths it fires no start statistics,
     * and it processes the result only when both the result and its chapter info exist. Success is
     * 20, 20202 and 20203 both give 13, 20205 gives 27, and the remaining codes follow the chapter
     * mapping.
     */
    @Override
    public void buyBatch(final OrderInfo orderInfo, final Handler handler) {
        try {
            MyTask.runInBackground(new Runnable() {

                @Override
                public void run() {

                    // The batch branch of buildBuyInfo sets the month extra discount to null,
                    // which is what the monthlyDiscount in this log line reflects.
                    BuyInfo buyInfo = buildBuyInfo(orderInfo, BUY_TYPE_BATCH);
                    LogUtils.info(
                            TAG,
                            "【批量购买】bid=" + buyInfo.getBookId() + ",cid="
                                    + buyInfo.getChapterId() + ",uid="
                                    + buyInfo.getUserId() + ",price="
                                    + buyInfo.getPrice() + ",getChapterCount="
                                    + buyInfo.getChapterCount()
                                    + ",getDisCount=" + buyInfo.getDiscount()
                                    + ",beanId=" + buyInfo.getBeanInfoIds()
                                    + ",monthlyDiscount="
                                    + buyInfo.getMonthExtraDiscount());

                    NetResponse<BuyBookInfo> response = buyService.buy(buyInfo);
                    // Without chapter info neither the wallet, the catalog nor the buy status is
                    // updated, even on 200, but the handler still receives the what value for the
                    // code below.
                    if (null != response.getResult() && null != response.getResult().getChapterInfo()) {
                        LogUtils.info(
                                TAG,
                                "[批量购买返回]bid="
                                        + response.getResult().getBookId()
                                        + ",update="
                                        + response.getResult()
                                        .isUpdateCatalog()
                                        + ",price="
                                        + response.getResult().getPrice()
                                        + ",message=" + response.getMsg()
                                        + ",章节ID=" + orderInfo.getChapterId()
                                        + ",getDiscount="
                                        + response.getResult().getDiscount()
                                        + ",getIsGiven="
                                        + (response.getResult().getExtInfo() != null
                                        && response.getResult().getExtInfo().getBeanInfo() != null
                                        ? response.getResult().getExtInfo().getBeanInfo().getIsGiven() : "null")
                                        + ",getCode=" + response.getResultCode());
                        if (200 == response.getResultCode()) {
                            if (callExternalListener != null) {
                                // 更新充值信息
                                callExternalListener.fillUserWalletInfo(response
                                        .getResult());
                                // Only the chapter ids the server lists as paid are marked, with
                                // user id before book id; a missing or empty list skips the
                                // catalog call.
                                List<String> list = response.getResult().getChapterInfo()
                                        .getPayChapterList();
                                if (list != null && list.size() > 0) {
                                    callExternalListener.updateCatalogListToPaid(buyInfo.getUserId(),
                                            buyInfo.getBookId(), list);
                                }
                            }
                        }
                        // Runs for any code once the result and its chapter info exist.
                        updateBuyStatus(orderInfo, response);
                    }

                    if (200 == response.getResultCode()) {
                        sendResult(handler, 20, response);
                    } else if (20001
                            == response.getResultCode()) {
                        sendResult(handler, 10,
                                response);
                    } else if (20202
                            == response.getResultCode()
                            || 20203
                            == response.getResultCode()) {
                        sendResult(handler, 13, response);
                    }
                    else if (20303
                            == response.getResultCode()) {
                        sendResult(handler, 15, response);
                    } else if (20302
                            == response.getResultCode()) {
                        sendResult(handler, 16, response);
                    } else if (20301
                            == response.getResultCode()) {
                        sendResult(handler, 18, response);
                    } else if (20201
                            == response.getResultCode()
                            || 20219
                            == response.getResultCode()
                            || 20220
                            == response.getResultCode()
                            || 20221
                            == response.getResultCode()) {
                        if (callExternalListener != null) {
                            callExternalListener.fillUserWalletInfo(response
                                    .getResult());
                        }
                        sendResult(handler, -1, response);
                    } else if (20309 == response.getResultCode()) {
                        sendResult(handler, 25, response);
                    } else if (20205 == response.getResultCode()) {
                        // 20205 has its own value only for batches; the whole-book and chapter
                        // paths send it as -1.
                        sendResult(handler, 27, response);
                    } else {
                        sendResult(handler, -1, response);
                    }
                }
            }, true);
        } catch (Exception e) {
            // Like buyByChapter, this covers only scheduling; an exception inside run() posts
            // nothing to the handler.
            e.printStackTrace();
        }

    }

    /**
     * 通过咪咕链接购买
     */
    @Override
    public void buyByMiguUrl(final String purchaseUrl, final Handler handler) {
        // Loads the purchase link through BuyBookLoader instead of the BuyService; only 200 counts
        // as success, sent as 21, everything else as -1. No listener, wallet or buy-status update
        // runs on this path.
        MyTask.runInBackground(new Runnable() {
            @Override
            public void run() {
                // An empty or null link skips the network call and reports the localized
                // buy-failure text as -1.
                if (!TextUtils.isEmpty(purchaseUrl)) {
                    NetResponse<BuyBookInfo> response = BuyBookLoader.loadBuyBook(purchaseUrl);
                    if (200 == response.getResultCode()) {
                        sendResult(handler, 21, response);
                    } else {
                        sendResult(handler, -1, response);
                    }
                } else {
                    NetResponse<BuyBookInfo> response = new NetResponse<>();
                    response.setMsg(AppContext.getAppContext().getResources().getString(R.string.payment_dialog_buy_fail));
                    sendResult(handler, -1, response);
                }
            }
        }, true);
    }

    /**
     * Requires response.getResult() to be non-null, which every caller checks first. Passes the
     * result's last buy time and buy-diff cid list to the listener, keyed by the order's book and
     * user; the result fields are read even when no listener is set.
     */
    private void updateBuyStatus(OrderInfo orderInfo,
                                 NetResponse<BuyBookInfo> response) {
        String lastBuyTime = response.getResult().getLastBuyTime();
        List<String> buyDiffCids = response.getResult().getBuyDiffCids();
        if (callExternalListener != null) {
            callExternalListener.updateBuyStatus(orderInfo.getBookId(),
                    orderInfo.getUserId(), lastBuyTime, buyDiffCids);
        }
    }

    /**
     * 请求开通包月
     */
    public void requestMonthlyPay(final OrderInfo orderInfo,
                                  final Handler handler) {
        // Opens a monthly subscription on a background task and reports 22 on success, 24 for
        // state 404 with data, and 23 for every other outcome.
        MyTask.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Auto-renew is requested only for monthType 0, read from the dialog checkbox
                // preference, which defaults to on; e.g. monthType 0 with nothing saved sends 1,
                // while any other monthType sends 0.
                int monthlyAutoRenewSwitch = 0;
                if (orderInfo.getMonthType() == 0) {
                    boolean checked = PreferenceHelper.getBoolean("config",
                            "monthly_dialog_auto_buy", true);
                    monthlyAutoRenewSwitch = checked ? 1 : 0;
                }

                LogUtils.info(TAG, "请求开通包月参数: bookId=" + orderInfo.getBookId()
                        + ",month=" + orderInfo.getMonth() + ",price="
                        + orderInfo.getPrice() + ",givenType="
                        + orderInfo.getGivenType() + ",givenAmout="
                        + orderInfo.getGivenAmout() + ",beanIds="
                        + joinBeanIds(orderInfo.getBeanList()) + ",autoRenew="
                        + monthlyAutoRenewSwitch);

                PayParams params = new PayParams();
                params.bookId = orderInfo.getBookId();
                params.month = orderInfo.getMonth();
                // The order price is parsed with NetworkUtils.parseFloat, as in MonthlyPayModel.
                params.price = NetworkUtils.parseFloat(orderInfo.getPrice());
                params.givenType = orderInfo.getGivenType();
                params.givenAmount = orderInfo.getGivenAmout();
                // joinBeanIds runs once for the log line above and again here, so with two or more
                // beans its multi-bean statistic fires twice per request.
                params.beanIds = joinBeanIds(orderInfo.getBeanList());
                params.monthlyAutoRenewSwitch = monthlyAutoRenewSwitch;
                params.monthType = orderInfo.getMonthType();
                params.monthId = orderInfo.getMonthId();

                MonthlyPayService serviceImpl = new MonthlyPayService();
                // Without a listener an empty enter action id is sent.
                String enterActionId = callExternalListener != null ? callExternalListener
                        .getEnterActionId() : "";
                MonthlyPayPayBean response = serviceImpl.pay(params,
                        orderInfo.getUserId(), enterActionId);

                // On success the server's auto-renew state is saved under monthly_auto_buy, a
                // different key from the monthly_dialog_auto_buy value read above, so the dialog
                // default is left as it was.
                if (response.state == 200 && response.data != null) {
                    if (response.data.userInfo != null) {
                        PreferenceHelper
                                .putBoolean("config", "monthly_auto_buy",
                                        response.data.userInfo
                                                .isMonthlyAutoRenewSwitch());
                    }
                    sendResult(handler, 22, response);
                } else if (response.state == 404
                        && response.data != null) {
                    // 404 gets its own value only when data is present; 404 without data falls
                    // through to 23.
                    sendResult(handler, 24, response);
                } else if (response.state == 462
                        || response.state == 463) {
                    // For 462 and 463 the stored enter action id is cleared and the response data
                    // is replaced by a new info carrying the server message as promptMsg, so the
                    // receiver of 23 finds data in this case.
                    if (callExternalListener != null) {
                        callExternalListener.clearEnterActionId();
                    }
                    MonthlyPayPayBean.MonthlyPayPayInfo errorInfo = new MonthlyPayPayBean.MonthlyPayPayInfo();
                    errorInfo.promptMsg = response.message;
                    response.data = errorInfo;
                    sendResult(handler, 23, response);
                } else {
                    // Other failures are sent as they arrived, so their data may be null.
                    sendResult(handler, 23, response);
                }
            }
        }, true);
    }

    /**
     * Follow-up after a purchase result: clears the book's auto-buy state through the listener
     * with an empty value, refreshes the catalog only when the result asks for it, then shows any
     * server pop-up and records a given ticket.
     */
    @Override
    public void onBuyResultUpdated(BuyBookInfo buyBookInfo) {

        if (callExternalListener != null) {
            callExternalListener
                    .setAutoBuyState(buyBookInfo.getBookId(), "");
        }

        if (buyBookInfo.isUpdateCatalog()) {
            updateChapterCatalog(buyBookInfo.getBookId(), buyBookInfo.isComicBook());
        }

        showBuyPopup(buyBookInfo.getExtInfo());
        markDouTicketAdded(buyBookInfo.getExtInfo());
    }

    /**
     * Catalog refresh here also requires the recharge manager's current recharge type to be 1; the
     * pop-up and ticket checks run regardless. Unlike onBuyResultUpdated, the auto-buy state is
     * left alone.
     */
    @Override
    public void onBookInfoFetched(BuyBookInfo buyBookInfo) {
        final int buyType = RechargeManager.getInstance().getRechargeType();

        if (buyType == 1 && buyBookInfo.isUpdateCatalog()) {
            updateChapterCatalog(buyBookInfo.getBookId(), buyBookInfo.isComicBook());
        }
        showBuyPopup(buyBookInfo.getExtInfo());
        markDouTicketAdded(buyBookInfo.getExtInfo());
    }

    /**
     * Builds a new Message with tag as what and the response or pay bean as obj; sendMessage
     * queues it on the handler's looper, so the receiver handles it on that thread, not on the
     * worker that called this.
     */
    private void sendResult(Handler handler, int tag, Object result) {
        Message message = new Message();
        message.what = tag;
        message.obj = result;
        handler.sendMessage(message);
    }

    /**
     * Only forwards to the listener; with no listener set no catalog refresh happens.
     */
    @Override
    public void updateChapterCatalog(String bookId, boolean isComic) {
        if (callExternalListener != null) {
            callExternalListener.updateChapterCatalog(bookId, isComic);
        }
    }

    /**
     * Toast shown only when extInfo exists and its pop-up content has code "200", show type "1"
     * and non-empty text. When extInfo is non-null, its pop and content are read directly, so both
     * must be present.
     */
    private void showBuyPopup(BuyBookExtInfo extInfo) {
        if (extInfo != null && "200".equals(extInfo.getPop().getContent().getCode())
                && "1".equals(extInfo.getPop().getContent().getShowType())
                && !TextUtils.isEmpty(extInfo.getPop().getContent().getMsg())) {
            ToastUtils.showToast(extInfo.getPop().getContent().getMsg());
        }
    }

    private void markDouTicketAdded(BuyBookExtInfo extInfo) {
        // The listener's ticket-added flag is set only when the bean info reports isGiven equal to
        // 1; this method only ever sets it true and never clears it.
        if (extInfo != null && extInfo.getBeanInfo() != null && extInfo.getBeanInfo().getIsGiven() == 1) {
            if (callExternalListener != null) {
                callExternalListener.setDouTicketAdded(true);
            }
        }
    }

    /**
     * Joins bean ids with underscores: ids 11 and 12 first give "11_12_", then "11_12" once the
     * last underscore is removed. A null or empty list gives "-1", which both the buy and monthly
     * requests send as the bean id value.
     */
    private String joinBeanIds(List<ChapterBatchBeanInfo> beanIds) {
        String beanIdsStr;
        if (beanIds == null || beanIds.isEmpty()) {
            beanIdsStr = String.valueOf(-1);
        } else {
            StringBuilder builder = new StringBuilder();
            for (ChapterBatchBeanInfo id : beanIds) {
                builder.append(id.getBeanId() + "_");
            }
            // Removes only the separator appended after the last id.
            if (builder.lastIndexOf("_") > 0) {
                builder.deleteCharAt(builder.lastIndexOf("_"));
            }

            // Choosing more than one bean fires this statistic on every call, not once per order.
            if (beanIds.size() > 1) {
                StatisticsAgent.onEvent("ReadActivity", "r_bbms");
            }
            beanIdsStr = builder.toString();
        }
        return beanIdsStr;
    }

    /**
     * Fires one event per true flag, and only when the order carries MemberBenefitsInfo. For
     * chapter and for book benefits, a positive total yields exactly one of used or unused,
     * depending on whether any were chosen; a total of zero or less yields neither. E.g. a chapter
     * total of 3 with 0 chosen fires only r_d_cbnu for chapters.
     */
    private void reportBenefitStats(OrderInfo orderInfo) {
        if (orderInfo.getMemberBenefitsInfo() != null) {
            MemberBenefitsInfo memberBenefitsInfo = orderInfo.getMemberBenefitsInfo();
            boolean chapterBenefitUsed = memberBenefitsInfo.getChapterBenefitTotal() > 0
                    && memberBenefitsInfo.getChapterBenefitChoosed() > 0;
            boolean chapterBenefitUnUsed = memberBenefitsInfo.getChapterBenefitTotal() > 0
                    && memberBenefitsInfo.getChapterBenefitChoosed() <= 0;
            boolean bookBenefitUsed = memberBenefitsInfo.getBookBenefitTotal() > 0
                    && memberBenefitsInfo.getBookBenefitChoosed() > 0;
            boolean bookBenefitUnUsed = memberBenefitsInfo.getBookBenefitTotal() > 0
                    && memberBenefitsInfo.getBookBenefitChoosed() <= 0;
            // The combined event needs chapter benefits used together with a non-empty bean list;
            // book benefits play no part in it.
            boolean bean = (chapterBenefitUsed
                    && orderInfo.getBeanList() != null && !orderInfo.getBeanList().isEmpty());

            if (chapterBenefitUsed) {
                StatisticsAgent.onEventWithParams("ReadActivity", "r_d_cbu", null);
            }
            if (chapterBenefitUnUsed) {
                StatisticsAgent.onEventWithParams("ReadActivity", "r_d_cbnu", null);
            }
            if (bookBenefitUsed) {
                StatisticsAgent.onEventWithParams("ReadActivity", "r_d_bbu", null);
            }
            if (bookBenefitUnUsed) {
                StatisticsAgent.onEventWithParams("ReadActivity", "r_d_bbnu", null);
            }
            if (bean) {
                StatisticsAgent.onEventWithParams("ReadActivity", "r_d_cbab", null);
            }
        }
    }
}
