/*
 * Handles purchases for the reading screen: the reading view's buy buttons (single chapter, batch,
 * coupon batch, whole book, direct privilege order, monthly) arrive here, get turned into
 * OrderInfo/PaymentInfo objects and are handed to PaymentHelper or to a BuyPresenter. Results come
 * back through onSuccess/onFail, through the shared MyOnPaymentBuyListener or through
 * buyDirectAfterRecharge's own adapter, and end at the ReadPaySuccessListener that the latest
 * click stored in mOnReadPaySucessListener. Books of type 10 skip the order flow and are bought
 * through the ReadBuyHandler created in onInit. onInit must run before any other call;
 * getActiveActivity gates most work on the activity still being alive, and onDestroy releases the
 * service, dismisses dialogs and drops references. Privilege-book state (transaction statuses 200,
 * 4444 and 8888, the registered preferential book and listener) is shared with VipInfoManager,
 * which reports changes to handleMessage through mHandler.
 */
package com.norveza.y4.pay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.norveza.account.OnLoginResultListener;
import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.account.manager.login.LoginParams;
import com.norveza.activity.PayRdoDetailsWebActivity;
import com.norveza.activity.PayRdoWebActivity;
import com.norveza.activity.bookcoverweb.BookCoverWebActivity;
import com.norveza.activity.bookshelf.action.BookshelfEnterAction;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.android.app.BaseApplication;
import com.norveza.android.bean.buy.BuyBookExtInfo;
import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.android.bean.buy.BuyErrorInfo;
import com.norveza.android.bean.buy.BuyInfo;
import com.norveza.android.net.NetResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.event.EventBus;
import com.norveza.android.utils.event.EventMessage;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.MyTask;
import com.norveza.base.common.UiHandler;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.EventStatistics;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.bean.BalanceUserInfo;
import com.norveza.bean.DirectPayResultInfo;
import com.norveza.bean.WrapChapterBatchBarginInfo;
import com.norveza.browser.SimpleWebLoadStateListener;
import com.norveza.browser.view.SqBrowserView;
import com.norveza.buy.direct.DirectPayModel;
import com.norveza.common.AppSettings;
import com.norveza.common.BookBuyStatusHelper;
import com.norveza.common.CheckBookMarkUpdate;
import com.norveza.common.UrlDealer;
import com.norveza.common.utils.TimeUtils;
import com.norveza.common.utils.UserPageLauncher;
import com.norveza.controller.main.R;
import com.norveza.core.bean.BookCatalogBean;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.model.BookInfo;
import com.norveza.database.model.UserInfo;
import com.norveza.database.util.BookPayChecker;
import com.norveza.download.batch.BatchInfoCache;
import com.norveza.buy.batch.BatchChapterBuyModel;
import com.norveza.migu.MiguBalanceCallback;
import com.norveza.migu.MiguBookTicketBalanceManager;
import com.norveza.migu.MiguConfig;
import com.norveza.migu.MiguUrls;
import com.norveza.migu.account.MiguAccountManager;
import com.norveza.model.bean.gson.BookDiscountUserWalletInfo;
import com.norveza.model.bean.gson.PrivilegeInfo;
import com.norveza.model.bean.gson.PrivilegeInfoTransactionInfo;
import com.norveza.model.download.BuyStatusManager;
import com.norveza.model.download.CatalogManager;
import com.norveza.monthlypay.MonthlyPayController;
import com.norveza.payment.PaymentHelper;
import com.norveza.payment.bean.BookInfo2;
import com.norveza.payment.bean.BuyFromType;
import com.norveza.payment.bean.MemberBenefitsInfo;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PayableResult;
import com.norveza.payment.bean.PaymentBookType;
import com.norveza.payment.bean.PaymentBusinessType;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.bean.PaymentType;
import com.norveza.payment.bean.PaymentViewData;
import com.norveza.payment.buy.BuyActions;
import com.norveza.payment.buy.BuyPresenter;
import com.norveza.payment.event.PaymentEvent;
import com.norveza.payment.listener.BuyResultAdapter;
import com.norveza.payment.listener.CallExternalListenerImpl;
import com.norveza.payment.listener.PaymentEventAdapter;
import com.norveza.payment.listener.PaymentListener;
import com.norveza.payment.listener.UserSessionAdapter;
import com.norveza.browser.view.SqBrowserView.WebLoadStateListener;
import com.norveza.payment.model.PaymentCalculator;
import com.norveza.privilege.VipInfoManager;
import com.norveza.payment2.PaymentService;
import com.norveza.payment2.PaymentServiceImpl;
import com.norveza.recharge.RechargeFailedActivity;
import com.norveza.recharge.report.ReportManager;
import com.norveza.y4.BookDescRequest;
import com.norveza.y4.BookDetailInfo;
import com.norveza.y4.common.utils.BookTypeUtils;
import com.norveza.y4.model.domain.ReadSettings;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4ChapterInfo;
import com.norveza.y4.source.BookSourceHandlerFactory;
import com.norveza.y4.source.BookSourceUtils;
import com.norveza.y4.source.PayResultCallback;
import com.norveza.y4.source.ReadBuyHandler;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * 阅读界面购买操作实现
 */
public class ReadPayListenerImpl extends PaymentListener<BookInfo2> implements UiHandler.HandlerCallback, ReadPayListener, ReadPayListener.PrivilegeListener {

    /**
     * Log tag built by CommonUtils and used by every log call in this class, its inner classes and
     * its anonymous callbacks.
     */
    public static final String TAG = CommonUtils.buildTag("ReadPayListenerImpl");

    /**
     * Payment service created in onInit; asynCheckDirectPayResult polls direct-pay results through
     * it, and it is released in onDestroy and inside FreeReadRunnable.
     */
    private PaymentService mPresenter;

    /**
     * UiHandler that calls back into handleMessage; registerPreferentialListener gives it to the
     * book's privilege observable so that privilege countdown messages reach this class on the
     * handler's thread.
     */
    private Handler mHandler;

    /**
     * Queue for the coupon lookup in pullRecommendInfoFromDouTicket, created on first use;
     * onDestroy shuts it down and clears BatchInfoCache only when this queue exists.
     */
    private TaskManager mTaskManager;

    /**
     * Queue kept apart from mTaskManager for autoBuyChapter's background purchase and its
     * follow-up UI step; created on first auto-buy.
     */
    private TaskManager mAutoBuyTaskManager;

    //购买控制器
    private BuyActions mIBuyPresenter;

    //购买回调接口
    private ReadPayListener.ReadPaySuccessListener mOnReadPaySucessListener;

    /**
     * Source-specific purchase handler built from the book in onInit; it does the whole purchase
     * for type-10 books and also receives chapter results from onSuccess, recharge prompts and
     * error info from onFail, and the listener rebinding after privilege orders.
     */
    private ReadBuyHandler mBookSourcePayHandler;

    /**
     * Guards the privilege refresh button: requestRefresh sets it and posts requestOrderFinished
     * to clear it after 5000 ms. While it is true, handleDirectPayResult shows a toast for a
     * non-final status instead of polling again.
     */
    private boolean rdoRefreshBtnClicked = false;

    /**
     * Host activity from onInit; read through getActiveActivity, which returns null once the
     * activity is finishing or after onDestroy set this to null.
     */
    private Activity mActivity;

    /**
     * Book given to onInit; onSuccess passes it to handlePayResult after a recharge, and
     * onMonthClick copies its id, author and name into the monthly order.
     */
    private Y4BookInfo mY4BookInfo;

    /**
     * Privilege book stored by registerPreferentialListener; onSuccess type 1 and handleMessage
     * read its id, user and current chapter, and buyDirectAfterRecharge receives it from
     * handlePayResult.
     */
    private Y4BookInfo mPreferentialBookInfo;

    /**
     * Receives privilege countdown updates from handleMessage; set together with
     * mPreferentialBookInfo and cleared in onDestroy.
     */
    private ReadPayListener.PreferentialListener mPreferentialListener;

    /**
     * Reader settings saved by requestDirectPayOrder so that handlePayResult can pass the
     * orientation on to buyDirectAfterRecharge once a recharge for a BUY_RDO order succeeds.
     */
    private ReadSettings.SettingsData mSettingsData;

    /**
     * Listener saved by checkBookDiscountAndPrivilegeOnLine and called in checkPrivilegeOnFinish;
     * onDestroy clears it so late results are dropped.
     */
    private ReadPayListener.DiscountRequestListener mRequesrDiscountListener;
    
    /**
     * Batch offer model created on the first cache miss inside the coupon lookup worker step and
     * reused for later misses.
     */
    private BatchChapterBuyModel mBuyBatchChapterModel = null;
    
    /**
     * Selects the loading text in MyOnPaymentBuyListener.onBuyStart; handleOpenMonthly sets it to
     * true and the other BuyPresenter paths set it to false before building their presenter.
     */
    private boolean isMonthly;

    /**
     * Dialog replaced on each showLoadingDialog call and dismissed on the UI thread by
     * hideLoadingDialog.
     */
    private LoadingDialog mLoadingDialog;
    
    /**
     * Direct-order listener saved by requestDirectPayOrder; onSuccess type 1 reports success to
     * it, and handlePayResult passes it to buyDirectAfterRecharge.
     */
    private ReadPayListener.DirectPayOrderListener mRequestDirectPayOrderListener;

    /**
     * Monthly payment controller created by onMonthClick; handleOpenMonthly submits an order only
     * when this is non-null, so a monthly result arriving before any onMonthClick is dropped.
     */
    private MonthlyPayController mMonthlyPayPresenter;

    /**
     * Delayed runnable whose pending callbacks are removed from the application handler in
     * onDestroy and when handleDirectPayResult receives a final status (8888 or 4444).
     */
    private FreeReadRunnable mDelayHandlePayResultRunnable;

    /**
     * Must run before any other method: it stores the activity and book, creates the payment
     * service, the UI handler used for privilege messages, and the book-source handler that the
     * type-10 paths, onStart, onSuccess and onFail call without further setup.
     */
    @Override
    public void onInit(Activity activity, Y4BookInfo y4BookInfo) {
        mActivity = activity;
        mPresenter = new PaymentServiceImpl(NorvezaApplication.getInstance());
        mY4BookInfo = y4BookInfo;
        mHandler = new UiHandler(this);
        mBookSourcePayHandler = BookSourceHandlerFactory.createDisplayHandler(y4BookInfo);
    }

    @Override
    public void onResume(Y4BookInfo y4BookInfo) {
        // 目前没有需要在onResume 中处理的事件
    }

    @Override
    public void onPause() {
        // 目前没有需要在onPause 中处理的事件
    }

    /**
     * Shows the book-source handler's buy dialog with the order-loading text; when the activity is
     * gone or finishing nothing is shown.
     */
    @Override
    public void onStart() {
        final Activity activity = getActiveActivity();
        if (activity != null) {
            mBookSourcePayHandler.showBuyDialog(activity
                            .getString(R.string.bookcontent_order_loading),
                    activity);
        }
    }

    /**
     * Dispatches on the BookInfo2 type. Type 2 forwards a bought chapter to the book-source
     * handler, type 1 completes a registered privilege order and rebinds the pay listener, type 3
     * is a recharge result that continues into the monthly or the normal purchase.
     * MyOnPaymentBuyListener calls this with types 2 and 1; other types and a null argument do
     * nothing.
     */
    @Override
    public void onSuccess(BookInfo2 bookInfos, Object data) {
        if (bookInfos != null) {
            if (bookInfos.getType() == 2) {
                if (mBookSourcePayHandler != null) {
                    mBookSourcePayHandler.onBuyChapterResult(mOnReadPaySucessListener, bookInfos.getBuyChapterInfo());
                }
            } else if (bookInfos.getType() == 1) {

                // Runs only when a privilege book was registered: sets status 8888 on the cached
                // privilege transaction and on the book, notifies VipInfoManager observers,
                // records the current chapter as bought for this user with the default book type,
                // and reports the order to the direct-order listener.
                if (mPreferentialBookInfo != null) {
                    final String bookId = mPreferentialBookInfo.getBookID();
                    final String userId = mPreferentialBookInfo.getUserID();
                    VipInfoManager manager = VipInfoManager.getInstance();
                    final PrivilegeInfo info = manager.getPrivilegeMap().get(bookId);

                    info.getTransactionInfo()
                            .setTransactionStatus(8888);
                    VipInfoManager.getInstance().notifyObservers();
                    mPreferentialBookInfo.setTransactionstatus(8888);
                    BuyStatusManager.buyBookIsFinished(bookId, mPreferentialBookInfo.getCurChapter()
                            .getCid(), userId, null, PaymentBookType.PAYMENT_DEFAULT_BOOK_TYPE);

                    mRequestDirectPayOrderListener.onOrderSuccess();
                }

                // Reattaches the current read-pay listener to the book-source handler so that
                // later events from the handler reach the reader.
                if (mBookSourcePayHandler != null) {
                    mBookSourcePayHandler.setPayListener(mOnReadPaySucessListener);
                }

            } else if (bookInfos.getType() == 3) {
                // A recharge result without its PaymentInfo cannot be continued, so it is logged
                // and dropped before any purchase starts.
                if (data == null) {
                    LogUtils.error(TAG, " ReadPayListenerImpl onSuccess impl object is null.");
                    return;
                }
                LogUtils.debug(TAG, "充值成功....");
                // Monthly recharges go to handleOpenMonthly and all others to handlePayResult with
                // the book from onInit; both treat data as a PaymentInfo.
                if (bookInfos.isMonthlyPay()) {
                    handleOpenMonthly(Activity.RESULT_OK, (PaymentInfo) data);
                } else {
                    handlePayResult(Activity.RESULT_OK, mY4BookInfo, data);
                }

            }
        }
    }

    @Override
    public void onFail(BookInfo2 bookInfos) {
        // Recharge failures (type 3) are only logged. Any other failure, including a null
        // argument, shows the recharge entry, a toast, closes the loading dialog and forwards the
        // error to the book-source handler.
        if (bookInfos != null && bookInfos.getType() == 3) {
            LogUtils.error(TAG, "充值失败....");
            return;
        }
        final Activity activity = getActiveActivity();
        if (activity == null) {
            return;
        }
        mBookSourcePayHandler.showRecharge(activity);
        // A server message always wins. Without one the generic failure text is shown, except for
        // error code 20309, which gets no toast at all. For example, a null bookInfos shows the
        // generic text, and code 20309 with an empty message shows nothing.
        if (bookInfos != null && !TextUtils.isEmpty(bookInfos.getMessage())) {
            ToastUtils.show(bookInfos.getMessage());
        } else if (bookInfos == null
                || bookInfos.getErrorCode() != 20309) {
            ToastUtils.show(activity.getString(R.string.payment_dialog_buy_fail));
        }
        hideLoadingDialog();
        // The code and message are wrapped in a BuyErrorInfo for the book-source handler, which
        // reports to the stored read-pay listener; skipped for a null bookInfos, since there is no
        // code to pass.
        if (mBookSourcePayHandler != null && bookInfos != null) {
            BuyErrorInfo buyErrorInfo = new BuyErrorInfo();
            buyErrorInfo.setErrorCode(bookInfos.getErrorCode());
            buyErrorInfo.setErrorMessage(bookInfos.getMessage());
            mBookSourcePayHandler
                    .onBuyBookResult(mOnReadPaySucessListener, buyErrorInfo);
        }
    }

    /**
     * Paid clicks go through the batch purchase flow, tagged FROM_BATCH_WITH_MEMBER_SINGLE_CHAPTER
     * when the member benefits carry a chapter benefit total above 0 and
     * FROM_BATCH_BUY_SINGLE_CHAPTER otherwise (also when benefitsInfo is null); unpaid clicks take
     * the single-chapter path.
     */
    @Override
    public void onBuyChapterButtonClick(boolean isPay, final ReadSettings.SettingsData settingsData, Y4BookInfo bookInfo,
                                        Y4ChapterInfo currentChapter, ReadPayListener.ReadPaySuccessListener readPaySuccessListener, MemberBenefitsInfo benefitsInfo) {
        if (isPay) {
            if (benefitsInfo != null && benefitsInfo.getChapterBenefitTotal() > 0) {
                onBuyBatchButtonClick(settingsData, bookInfo, currentChapter, readPaySuccessListener, benefitsInfo, BuyFromType.FROM_BATCH_WITH_MEMBER_SINGLE_CHAPTER);
            } else {
                onBuyBatchButtonClick(settingsData, bookInfo, currentChapter, readPaySuccessListener, benefitsInfo, BuyFromType.FROM_BATCH_BUY_SINGLE_CHAPTER);
            }
        } else {
            buySingleChapter(settingsData, bookInfo, currentChapter, readPaySuccessListener, benefitsInfo);
        }
    }

    /**
     * Same split as onBuyChapterButtonClick, but every paid click is tagged
     * FROM_BATCH_MEMBER_BENEFITS_TYPE whatever the benefit totals are.
     */
    @Override
    public void onBuyMemberBenefitsButtonClick(boolean isPay, ReadSettings.SettingsData settingsData, Y4BookInfo bookInfo, Y4ChapterInfo currentChapter,
                                               ReadPayListener.ReadPaySuccessListener readPaySuccessListener, MemberBenefitsInfo benefitsInfo) {
        if (isPay) {
            onBuyBatchButtonClick(settingsData, bookInfo, currentChapter, readPaySuccessListener, benefitsInfo, BuyFromType.FROM_BATCH_MEMBER_BENEFITS_TYPE);
        } else {
            buySingleChapter(settingsData, bookInfo, currentChapter, readPaySuccessListener, benefitsInfo);
        }
    }

    @Override
    public void onBuyBatchButtonClick(final ReadSettings.SettingsData settingsData, final Y4BookInfo bookInfo,
                                      Y4ChapterInfo currentChapter, ReadPaySuccessListener onReadPaySucessListener, MemberBenefitsInfo benefitsInfo, final BuyFromType buyFromType) {
        // Checks run in order: live activity, network, then login. A failed login check starts a
        // login dialog (type 200) with no result listener and returns, so no purchase follows the
        // login and the click has to be repeated.
        final Activity activity = getActiveActivity();
        if (activity == null) {
            return;
        }

        if (!BookTypeUtils.isNetworkConnected(activity)) {
            ToastUtils.show(activity.getResources().getString(com.norveza.y4.R.string.net_error));
            return;
        }
        if (!AccountUtils.isLogin()) {
            LoginParams loginParams = new LoginParams.Builder().setLoginType(200).setNeedDialog(true).build();
            AccountManager.getInstance().login(activity, loginParams, null, Activity.RESULT_OK);

            return;
        }

        // Stored before either branch so that book-source callbacks and MyOnPaymentBuyListener
        // both report to the listener of this click; a later click overwrites it.
        mOnReadPaySucessListener = onReadPaySucessListener;
        Boolean isVertical = settingsData.isVerticalMode();
        final String bookId = bookInfo.getBookID();

        // Type-10 books are bought through the book-source handler. It either reports a chapter id
        // straight away or hands back a PaymentInfo, which is opened with an external listener
        // built here instead of mCallExternalListenerImpl.
        if (bookInfo.getBookType() == 10) {
            // 书源书批量购买
            mBookSourcePayHandler.buyChapter(bookInfo, currentChapter, isVertical,
                    new PayResultCallback() {

                        // Chapter obtained without a payment screen: the chapter id goes straight
                        // to the reader.
                        @Override
                        public void onPayMessage(String cid) {
                            mOnReadPaySucessListener.onReadPayChapterSuccess(cid);
                        }

                        @Override
                        public void onPaymentResult(PaymentInfo paymentInfo) {
                            // Payment needed: the payment UI is started with this class as result
                            // listener, so its outcome returns through onSuccess or onFail.
                            PaymentHelper.startPayment(activity, paymentInfo,
                                    ReadPayListenerImpl.this,
                                    new CallExternalListenerImpl() {
                                        @Override
                                        public void getUserMessage(final UserSessionAdapter sa) {
                                            // Fills the session asynchronously with the
                                            // book-ticket balance; the balance is stored in the
                                            // adapter's user-name slot and arrives only when the
                                            // balance callback fires.
                                            MiguBookTicketBalanceManager.getInstance()
                                                    .requestBookTicketBalance(new MiguBalanceCallback() {
                                                        @Override
                                                        public void onBalance(String bookBalance) {
                                                            sa.setUserName(bookBalance);
                                                        }
                                                    });
                                        }

                                        @Override
                                        public void openActivity(Context context, int state, String url, String objName) {
                                            // State 1000 opens the recharge-failure screen and
                                            // 1002 the user page; every other state is ignored.
                                            // The 1002 case casts context to Activity, so it
                                            // requires an Activity context.
                                            switch (state) {
                                                case 1000:
                                                    final Intent intent = new Intent(context, RechargeFailedActivity.class);
                                                    ActivityNavigator.startActivity(context, intent);
                                                    break;
                                                case 1002:
                                                    UserPageLauncher.open((Activity) context);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }

                                        @Override
                                        public String addMiguParams() {
                                            // Returns the choose-money page URL after passing it
                                            // through the config helper's URL builder.
                                            return MiguConfig.buildMiguUrl(MiguUrls.getChooseMoneyUrl());
                                        }

                                        @Override
                                        public void bindAccountManager(boolean isNeedToBind, final UserSessionAdapter sa) {
                                            // Whether binding is needed is passed on; once the
                                            // account manager's finish callback runs, VIP is
                                            // enabled on the session.
                                            MiguAccountManager.getInstance().bindAccount(isNeedToBind, new MiguAccountManager.FinishCallback() {
                                                @Override
                                                public void onFinish() {
                                                    sa.setVipEnabled(true);
                                                }
                                            });
                                        }

                                        @Override
                                        public String getUrlDealer(String urlDealer) {
                                            return UrlDealer.getUrlDealer(urlDealer);
                                        }

                                        @Override
                                        public void addWebLoadStateListener(SqBrowserView sqBrowserView, final WebLoadStateListener webLoadStateListener) {
                                            // Adapts the browser view's load events to the payment
                                            // module's listener type by forwarding the three
                                            // callbacks unchanged.
                                            sqBrowserView.addWebLoadStateListener(new SimpleWebLoadStateListener() {
                                                @Override
                                                public void shouldOverrideUrlLoading(View view, String url) {
                                                    webLoadStateListener.shouldOverrideUrlLoading(view, url);
                                                }

                                                @Override
                                                public void onPageFinished(View webView, String url) {
                                                    webLoadStateListener.onPageFinished(webView, url);
                                                }

                                                @Override
                                                public void onReceivedError(View view, int errorCode, String description, String failingUrl) {
                                                    webLoadStateListener.onReceivedError(view, errorCode, description, failingUrl);
                                                }
                                            });
                                        }
                                    });
                        }
                    }, activity);
            // The book-source handler owns the rest of this purchase, so the regular batch order
            // below is not built.
            return;
        }
        LogUtils.debug(TAG,
                "[onBuyBatchButtonClick] bookid=" + bookId + ",cid="
                        + currentChapter.getCid() + ",bookName="
                        + bookInfo.getBookName() + ",cName="
                        + currentChapter.getName());
        // Builds a pay-mode-2 order for the current chapter at its discount price, then marks it
        // as a batch purchase and attaches the member benefits so they are passed back with the
        // order. The buyFromType chosen by the caller tells PaymentHelper which batch variant to
        // show.
        OrderInfo buyInfo = PaymentHelper.buildOrderInfo(bookId,
                currentChapter.getCid(), bookInfo.getBookName(),
                2,
                currentChapter.getDiscountPrice(),
                currentChapter.getName(),
                bookInfo.getBookSubType());
        buyInfo.setMemberBenefitsInfo(benefitsInfo);// 支持会员相关数据回传
        buyInfo.setBatchBuyBook(true);
        PaymentHelper.startBatchPurchase(activity, isVertical, buyInfo, bookInfo.getBookSubType(),
                bookInfo.getBookSerializeState(), buyFromType, ReadPayListenerImpl.this, mCallExternalListenerImpl);
    }


    @Override
    public void onDirectBuyChapterButtonClick(ReadSettings.SettingsData settingsData, Y4BookInfo bookInfo,
                                              Y4ChapterInfo currentChapter, ReadPayListener.ReadPaySuccessListener mOnReadPaySucessListener, MemberBenefitsInfo benefitsInfo) {
        // Buys the current chapter right away when the calculator allows it, otherwise opens
        // recharge. Unlike the other click handlers it has no activity, network or login checks
        // and uses mActivity directly.
        PaymentViewData data = new PaymentViewData();
        data.setIsVertical(settingsData.isVerticalMode());

        PaymentInfo paymentInfo = new PaymentInfo();
        paymentInfo.setPaymentType(PaymentType.PAYMENT_BUY_TYPE);
        paymentInfo.setPaymentViewData(data);
        // Sub-type 2 switches the payment book type to cartoon; other sub-types keep the
        // PaymentInfo default, while the order's comic flag is set separately through
        // BookTypeUtils.
        if (2 == bookInfo.getBookSubType()) {
            paymentInfo.setPaymentBookType(PaymentBookType.PAYMENT_CARTOON_BOOK_TYPE);
        }
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setPrice(currentChapter.getDiscountPrice());
        orderInfo.setBookId(bookInfo.getBookID());
        orderInfo.setPaymentBusinessType(PaymentBusinessType.PAYMENT_BUSINESS_BUY_SINGLE_BOOK);
        orderInfo.setUserId(AccountUtils.getUserId());
        orderInfo.setChapterId(currentChapter.getCid());
        orderInfo.setPayMode(2);
        orderInfo.setComics(BookTypeUtils.isComicType(bookInfo.getBookSubType()));

        // Balance and price are parsed as floats, with 0 for an empty string. For example balance
        // "30" and price "12" give 30f and 12f, which PaymentCalculator combines with the order's
        // bean price to decide the payable result.
        String userTicket = AccountManager.getInstance().getUserInfo().getBalance();
        float userTicketNum = 0;
        if (!TextUtils.isEmpty(userTicket)) {
            userTicketNum = Float.parseFloat(userTicket);
        }
        float priceTicketNum = 0;
        if (!TextUtils.isEmpty(orderInfo.getPrice())) {
            priceTicketNum = Float.parseFloat(orderInfo.getPrice());
        }
        PayableResult payableResult = PaymentCalculator.calculatePayable(userTicketNum, orderInfo.getBeanPrice(), priceTicketNum);

        LogUtils.debug(TAG, "getPayable=" + payableResult.getPayable());
        paymentInfo.setOrderInfo(orderInfo);
        paymentInfo.setPaymentViewData(data);
        paymentInfo.setPayableResult(payableResult);
        LogUtils.debug(TAG, "入口订单：bookId=" + orderInfo.getBookId() + ",beanId=" + orderInfo.getBeanList()
                + ",orderPrice=" + orderInfo.getPrice());
        PaymentHelper.openRecharge(1);
        // Stored before dispatch so that MyOnPaymentBuyListener.onRequestSent can report the
        // bought chapter to this click's listener.
        this.mOnReadPaySucessListener = mOnReadPaySucessListener;
        // Payable 1 sends the order as a batch payment through a new BuyPresenter with isMonthly
        // cleared; any other value switches the payment to the recharge type and opens the payment
        // screen tagged FROM_BATCH_BUY_SINGLE_CHAPTER, whose result returns through onSuccess type
        // 3.
        if (payableResult.getPayable() == 1) {
            isMonthly = false;
            mIBuyPresenter = new BuyPresenter(mActivity, paymentInfo, onPaymentBuyListener, mCallExternalListenerImpl);
            PaymentHelper.sendBatchPayment(mIBuyPresenter, paymentInfo, true);
        } else {
            paymentInfo.setPaymentType(PaymentType.PAYMENT_RECHARGE_TYPE);
            PaymentHelper.startPaymentWithType(mActivity, paymentInfo, this, mCallExternalListenerImpl, BuyFromType.FROM_BATCH_BUY_SINGLE_CHAPTER);
        }
    }


    @Override
    public void onBuyBookButtonClick(ReadSettings.SettingsData settingsData, Y4BookInfo bookInfo,
                                     Y4ChapterInfo currentChapter, ReadPaySuccessListener mReadPaySucessListener, MemberBenefitsInfo benefitsInfo) {
        // Whole-book clicks reuse buySingleChapter; the chapter's pay mode decides whether the
        // order covers the chapter or the whole book.
        buySingleChapter(settingsData, bookInfo, currentChapter, mReadPaySucessListener, benefitsInfo);
    }

    private void buySingleChapter(ReadSettings.SettingsData settingsData, final Y4BookInfo bookInfo, Y4ChapterInfo currentChapter,
                                  ReadPaySuccessListener mReadPaySucessListener, MemberBenefitsInfo benefitsInfo) {

        // Same guards and type-10 branch as onBuyBatchButtonClick. The regular path builds an
        // order whose mode comes from the chapter's pay mode and opens the full-book purchase
        // screen.
        final Activity activity = getActiveActivity();
        if (activity == null) {
            return;
        }

        if (!BookTypeUtils.isNetworkConnected(activity)) {
            ToastUtils.show(activity.getResources().getString(com.norveza.y4.R.string.net_error));
            return;
        }
        if (!AccountUtils.isLogin()) {
            LoginParams loginParams = new LoginParams.Builder().setLoginType(200).setNeedDialog(true).build();
            AccountManager.getInstance().login(activity, loginParams, null, Activity.RESULT_OK);
            return;
        }

        mOnReadPaySucessListener = mReadPaySucessListener;
        if (bookInfo.getBookType() == 10) {
            boolean isVertical = settingsData.isVerticalMode();
            mBookSourcePayHandler.buyChapter(bookInfo, currentChapter, isVertical,
                    new PayResultCallback() {

                        @Override
                        public void onPayMessage(String cid) {
                            mOnReadPaySucessListener.onReadPayChapterSuccess(cid);
                        }

                        @Override
                        public void onPaymentResult(PaymentInfo paymentInfo) {
                            PaymentHelper.startPayment(activity, paymentInfo,
                                    ReadPayListenerImpl.this,
                                    new CallExternalListenerImpl() {

                                        @Override
                                        public void getUserMessage(final UserSessionAdapter sa) {
                                            MiguBookTicketBalanceManager.getInstance()
                                                    .requestBookTicketBalance(new MiguBalanceCallback() {
                                                        @Override
                                                        public void onBalance(String bookBalance) {
                                                            sa.setUserName(bookBalance);
                                                        }
                                                    });
                                        }

                                        @Override
                                        public void openActivity(Context context, int state, String url, String objName) {
                                            switch (state) {
                                                case 1000:
                                                    final Intent intent = new Intent(context, RechargeFailedActivity.class);
                                                    ActivityNavigator.startActivity(context, intent);
                                                    break;
                                                case 1002:
                                                    UserPageLauncher.open((Activity) context);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }

                                        @Override
                                        public String addMiguParams() {
                                            return MiguConfig.buildMiguUrl(MiguUrls.getChooseMoneyUrl());
                                        }

                                        @Override
                                        public void bindAccountManager(boolean isNeedToBind, final UserSessionAdapter sa) {
                                            MiguAccountManager.getInstance().bindAccount(isNeedToBind, new MiguAccountManager.FinishCallback() {
                                                @Override
                                                public void onFinish() {
                                                    sa.setVipEnabled(true);
                                                }
                                            });
                                        }

                                        @Override
                                        public String getUrlDealer(String urlDealer) {
                                            return UrlDealer.getUrlDealer(urlDealer);
                                        }

                                        @Override
                                        public void addWebLoadStateListener(SqBrowserView sqBrowserView, final WebLoadStateListener webLoadStateListener) {
                                            sqBrowserView.addWebLoadStateListener(new SimpleWebLoadStateListener() {
                                                @Override
                                                public void shouldOverrideUrlLoading(View view, String url) {
                                                    webLoadStateListener.shouldOverrideUrlLoading(view, url);
                                                }

                                                @Override
                                                public void onPageFinished(View webView, String url) {
                                                    webLoadStateListener.onPageFinished(webView, url);
                                                }

                                                @Override
                                                public void onReceivedError(View view, int errorCode, String description, String failingUrl) {
                                                    webLoadStateListener.onReceivedError(view, errorCode, description, failingUrl);
                                                }
                                            });
                                        }
                                    });
                        }
                    }, activity);
            return;
        }
        String bookId = bookInfo.getBookID();
        String bookName = bookInfo.getBookName();
        String chapterId = currentChapter.getCid();
        String chapterTitle = currentChapter.getName();
        String originalPrice = currentChapter.getOriginalPrice();
        int buyMode;
        String payMode = currentChapter.getPayMode();
        String buyValue = bookName;
        // Pay mode parsed from the chapter; empty or non-numeric values fall back to 2. For
        // example "1" gives 1, while "" and "x" both give 2.
        try {
            buyMode = !TextUtils.isEmpty(payMode) ? Integer.parseInt(payMode) : 2;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            buyMode = 2;
        }
        // Mode 2 labels the order with the chapter title and, when chapter benefits are supported,
        // sets the chapter benefit to chosen (1) only when the click came from the benefit button,
        // otherwise 0. Mode 1 labels it with the whole-book text and sets the book benefit
        // selection the same way. Other modes keep the book name as label and touch neither.
        if (buyMode == 2) {
            buyValue = chapterTitle;
            if (benefitsInfo != null && benefitsInfo.isSupportChapterType()) {
                boolean isChoosedBenefit = benefitsInfo.isFromBenefitClick() ? true : false;
                benefitsInfo.setChapterBenefitChoosed(isChoosedBenefit ? 1 : 0);// 初始化整章按钮状态
            }
            StatisticsAgent.recordEvent("ReadActivity", "r_b_c24", null);
        } else if (buyMode == 1) {
            buyValue = "全本";
            if (benefitsInfo != null && benefitsInfo.isSupportBookType()) {
                benefitsInfo.setBookBenefitSelected(benefitsInfo.isFromBenefitClick() ? true : false);// 初始化全本按钮状态
            }
            StatisticsAgent.recordEvent("ReadActivity", "r_b_b25", null);
        }
        boolean isVertical = settingsData.isVerticalMode();
        OrderInfo orderInfo = PaymentHelper.buildOrderInfo(bookId,
                chapterId, bookName, buyMode,
                currentChapter.getDiscountPrice(),
                buyValue,
                bookInfo.getBookSubType());
        // The chapter's original price is added beside the discount price given to buildOrderInfo,
        // and the member benefits are attached so they travel with the order.
        orderInfo.setOriginalPrice(originalPrice);
        orderInfo.setMemberBenefitsInfo(benefitsInfo);// 支持会员相关数据回传
        PaymentHelper.startFullBookPurchase(activity, isVertical, orderInfo, bookInfo.getBookSubType(), this, mCallExternalListenerImpl);
    }

    @Override
    public void onBuyCouponButtonClick(ReadSettings.SettingsData settingsData, String buyBatchKey, final Y4BookInfo bookInfo,
                                       Y4ChapterInfo currentChapter, ReadPaySuccessListener readPaySuccessListener) {
        // Uses the batch offers cached for buyBatchKey: if any tier allows ticket use, the batch
        // discount payment opens; otherwise a plain batch purchase tagged FROM_BATCH_BUY_DISCOUNT
        // starts. pullRecommendInfoFromDouTicket fills this cache.
        final Activity activity = getActiveActivity();
        if (activity == null) {
            return;
        }
        WrapChapterBatchBarginInfo batchBargainInfo = getBatchBargainInfo(buyBatchKey);
        // Stays true when the cache entry is missing, has no tiers, or no tier has isTicketBatch
        // 1; each of those cases goes to the fallback purchase below.
        boolean ticketEmpty = true;
        if (AccountUtils.isLogin()) {
            Boolean isVertical = settingsData.isVerticalMode();
            mOnReadPaySucessListener = readPaySuccessListener;
            if (batchBargainInfo != null && batchBargainInfo.data != null && batchBargainInfo.data.getBatchInfo() != null && batchBargainInfo.data.getBatchInfo().getInfo() != null && !batchBargainInfo.data.getBatchInfo().getInfo().isEmpty()) {
                List<WrapChapterBatchBarginInfo.ChapterBatch> batch = batchBargainInfo.data.getBatchInfo().getInfo();
                int size = batch.size();
                for (int i = 0; i < size; i++) {
                    WrapChapterBatchBarginInfo.ChapterBatch batchInfo = batch.get(i);
                    if (1 == batchInfo.getIsTicketBatch()) {// 找到第一个可以使用抵扣券的档位
                        ticketEmpty = false;
                        break;
                    }
                }
                if (!ticketEmpty) {
                    PaymentHelper.startBatchDiscountPayment(activity, batchBargainInfo.data, isVertical, bookInfo.getBookSubType(), this, mCallExternalListenerImpl, BuyFromType.FROM_BATCH_BUY_LAST_CHAPTER);
                    StatisticsAgent.recordEvent("ReadActivity", "batch_cli_c", null);
                }
            }
            // The ticket path is complete once a ticket tier exists, so the fallback order is
            // skipped.
            if (!ticketEmpty) {
                return;
            }
            // The network is checked only on the fallback path, and against mActivity rather than
            // the local activity.
            if (!BookTypeUtils.isNetworkConnected(mActivity)) {
                ToastUtils.show(mActivity.getResources().getString(com.norveza.y4.R.string.net_error));
                return;
            }
            OrderInfo buyInfo = PaymentHelper.buildOrderInfo(bookInfo.getBookID(),
                    currentChapter.getCid(), bookInfo.getBookName(),
                    2, currentChapter.getDiscountPrice(),
                    currentChapter.getName(), bookInfo.getBookSubType());
            buyInfo.setBatchBuyBook(true);
            PaymentHelper.startBatchPurchase(activity, isVertical, buyInfo,
                    bookInfo.getBookSubType(), bookInfo.getBookSerializeState(), BuyFromType.FROM_BATCH_BUY_DISCOUNT, ReadPayListenerImpl.this, mCallExternalListenerImpl);
        } else {
            LoginParams loginParams = new LoginParams.Builder().setLoginType(200).setNeedDialog(true).build();
            AccountManager.getInstance().login(activity, loginParams, null, Activity.RESULT_OK);
        }
    }

    @Override
    public int getCurChapterBatchBarginCount(String buyBatchKey) {
        // Returns the chapter count of the first cached tier whose isTicketBatch is 1, or 0 when
        // there is no entry, no tiers or no such tier. For example tiers [0, 1 with 20 chapters, 1
        // with 50 chapters] give 20.
        WrapChapterBatchBarginInfo batchBargainInfo = (WrapChapterBatchBarginInfo) BatchInfoCache.getCachedBatchInfo(buyBatchKey);
        if (batchBargainInfo != null && batchBargainInfo.data != null && batchBargainInfo.data.getBatchInfo() != null
                && batchBargainInfo.data.getBatchInfo().getInfo() != null && !batchBargainInfo.data.getBatchInfo().getInfo().isEmpty()) {
            for (WrapChapterBatchBarginInfo.ChapterBatch batch : batchBargainInfo.data.getBatchInfo().getInfo()) {
                if (batch.getIsTicketBatch() == 1) {
                    return batch.getChapterCount();
                }
            }
            return 0;
        }
        return 0;
    }

    private WrapChapterBatchBarginInfo getBatchBargainInfo(String buyBatchKey) {
        // Plain cache lookup; returns whatever BatchInfoCache holds for the key, which is null
        // when nothing was cached.
        return (WrapChapterBatchBarginInfo) BatchInfoCache.getCachedBatchInfo(buyBatchKey);
    }

    @Override
    public void onBatchDownloadButtonClick(ReadSettings.SettingsData settingsData, final Y4BookInfo bookInfo,
                                           Y4ChapterInfo currentChapter, ReadPaySuccessListener readPaySuccessListener) {
        // Batch download: stores the listener even before the login check, then starts a batch
        // purchase tagged FROM_BATCH_DOWNLOAD when logged in, or asks for login (type 200). No
        // network check is made here.
        final Activity activity = getActiveActivity();
        if (activity == null) {
            return;
        }
        mOnReadPaySucessListener = readPaySuccessListener;
        if (AccountUtils.isLogin()) {
            Boolean isVertical = settingsData.isVerticalMode();
            OrderInfo buyInfo = PaymentHelper.buildOrderInfo(bookInfo.getBookID(),
                    currentChapter.getCid(), bookInfo.getBookName(),
                    2, currentChapter.getDiscountPrice(),
                    currentChapter.getName(), bookInfo.getBookSubType());
            PaymentHelper.startBatchPurchase(activity, isVertical, buyInfo,
                    bookInfo.getBookSubType(), bookInfo.getBookSerializeState(), BuyFromType.FROM_BATCH_DOWNLOAD, ReadPayListenerImpl.this, mCallExternalListenerImpl);
        } else {
            LoginParams loginParams = new LoginParams.Builder().setLoginType(200).setNeedDialog(true).build();
            AccountManager.getInstance().login(activity, loginParams, null, Activity.RESULT_OK);
        }
    }

    @Override
    public boolean isManualBuy(String bookId, String userId) {
        // Reads the stored auto-buy state. State 0 gives true; state 1, any other value, and a
        // missing book record all give false.
        BookInfoProvider helper = BookInfoProvider.getInstance();
        BookInfoBean bookInfo = helper.getBookInfoBean(null, bookId, userId);
        boolean isManual = false;
        if (bookInfo != null) {
            if (bookInfo.getBookAutoBuyState() == 0) {// 未自动购买
                isManual = true;
            } else if (1 == bookInfo.getBookAutoBuyState()) {// 已自动购买
                isManual = false;
            }
        }
        return isManual;
    }

    @Override
    public void checkBookDiscountAndPrivilegeOnLine(DiscountRequestListener mRequesrDiscountListener, Y4BookInfo y4BookInfo,
                                                    boolean isNetAvailable) {
        // Wraps the id as "[bookId]", e.g. "123" becomes "[123]", and asks CheckBookMarkUpdate to
        // load privileges online or check them asynchronously offline. Privilege checking is
        // requested only for book types other than 2, 9 and 10 and sub-types other than 3. This
        // class is passed weakly, and results return in checkPrivilegeOnFinish.
        final String bookId = y4BookInfo.getBookID();
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(bookId).append("]");
        this.mRequesrDiscountListener = mRequesrDiscountListener;
        int bookType = y4BookInfo.getBookType();
        boolean checkPrivilege = bookType != 2
                && bookType != 9
                && bookType != 10
                && y4BookInfo.getBookSubType() != 3;
        if (isNetAvailable) {
            CheckBookMarkUpdate.getInstance().loadPrivilege(NorvezaApplication.getContext(),
                    new WeakReference<CheckPrivilegeListener>(this), sb.toString(), checkPrivilege, true);
        } else {
            CheckBookMarkUpdate.getInstance().checkPrivilegeAsync(NorvezaApplication.getContext(),
                    new WeakReference<CheckPrivilegeListener>(this), sb.toString(), checkPrivilege, true);
        }
    }

    @Override
    public void requestBookDesc(final Y4BookInfo mY4BookInfo) {

        // Fetches the book description on a background thread and writes it into the given book
        // only for response code 200 with a non-null result; failures leave the description
        // unchanged and nothing is reported back.
        Runnable requestBookDescRunnable = new Runnable() {
            @Override
            public void run() {
                BookDescRequest request = new BookDescRequest(mY4BookInfo.getBookID());
                NetResponse<BookDetailInfo> response = request.fetch();
                if (response != null && response.getCode().intValue() == 200) {
                    BookDetailInfo bookDetailInfo = response.getResult();
                    if (bookDetailInfo != null) {
                        mY4BookInfo.setBookDesc(bookDetailInfo.getDesc());
                    }
                }
            }
        };
        MyTask.runInBackground(requestBookDescRunnable, false);
    }

    @Override
    public boolean checkPrice(String bookId, String userId) {
        // True only when a local book record exists and its price is neither -1 nor 0, with 0
        // compared through CommonUtils.isFloatEqual. For example price 5.0 gives true, while 0.0,
        // -1 or a missing record give false.
        BookInfoProvider instance = BookInfoProvider.getInstance();
        BookInfo bookInfoBean = instance.getBookInfo("", bookId, userId);
        LogUtils.info(TAG,
                "[hasRequestDiscount] info is null=" + (bookInfoBean == null));
        boolean hasPrice = false;
        if (bookInfoBean != null) {
            LogUtils.info(TAG,
                    "[hasRequestDiscount] bookPrice=" + bookInfoBean.getBookPrice());
            if (bookInfoBean.getBookPrice() != -1 && (!CommonUtils.isFloatEqual(
                    bookInfoBean.getBookPrice(), 0f))) {
                hasPrice = true;
            }
        }
        return hasPrice;
    }

    @Override
    public void setEpubBookPrice(String bookId, String userId, Y4ChapterInfo chapterInfo) {
        // 从BookInfoDao中取出最新价格信息
        BookInfoBean bookInfoBean = BookInfoProvider.getInstance().getNorvezaBookInfo(bookId,
                userId);

        // When BookPayChecker says the stored book is paid and a chapter is given, the book price
        // becomes the chapter's discount price and the book's original price its original price;
        // otherwise the chapter is left unchanged.
        if (BookPayChecker.isBookPaid(bookInfoBean) && chapterInfo != null) {
            chapterInfo.setDiscountPrice(String.valueOf(bookInfoBean.getBookPrice()));
            chapterInfo.setOriginalPrice(bookInfoBean.getOrgPrice());
        }
    }

    @Override
    public void handlePayResult(int resultCode, Y4BookInfo mY4BookInfo, Object object) {
        // Continues a purchase after a successful recharge. Non-OK results and a missing activity
        // are ignored; the payment screen is closed before the null check on object, so a null
        // object still dismisses it.
        final Activity activity = getActiveActivity();
        if (activity == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        PaymentHelper.dismissPayment();

        if (object == null) {
            LogUtils.error(TAG, "ReadPayListenerImpl handlePayResult object is null.");
            return;
        }

        String buy = mY4BookInfo.getBatchBuy();
        PaymentInfo mPaymentInfo = ((PaymentInfo) object);
        OrderInfo orderInfo = mPaymentInfo.getOrderInfo();
        // Orders of business type BUY_RDO resume through buyDirectAfterRecharge with the
        // preferential book, settings and listener saved earlier; every other order is sent
        // through a new BuyPresenter that reports to MyOnPaymentBuyListener.
        if (orderInfo != null && PaymentBusinessType.PAYMENT_BUSINESS_BUY_RDO == orderInfo.getPaymentBusinessType()) {
            buyDirectAfterRecharge(mPaymentInfo, mPreferentialBookInfo, mSettingsData,
                    mRequestDirectPayOrderListener);
        } else {
            isMonthly = false;
            mIBuyPresenter = new BuyPresenter(activity, mPaymentInfo, onPaymentBuyListener, mCallExternalListenerImpl);
            // Pay mode 1 sends a single payment. Otherwise a book whose batch-buy flag is "1"
            // auto-buys a batch, and the rest send a batch payment. Statistics event 426 is
            // recorded for all three.
            if (mPaymentInfo.getOrderInfo().getPayMode() == 1) {
                PaymentHelper.sendPayment(mIBuyPresenter, mPaymentInfo, true);
            } else if ("1".equals(buy)) {
                PaymentHelper.autoBuyBatch(mIBuyPresenter, mPaymentInfo);
            } else {
                PaymentHelper.sendBatchPayment(mIBuyPresenter, mPaymentInfo, true);
            }
            EventStatistics.onEvent("426");
        }
    }

    @Override
    public void handleOpenMonthly(int resultCode, PaymentInfo mPaymentInfo) {
        // Submits the monthly order only when the result is OK, the activity is alive and
        // onMonthClick created the controller. isMonthly is set before the presenter is built so
        // that onBuyStart shows the monthly loading text.
        final Activity activity = getActiveActivity();
        if (activity != null) {
            if (resultCode == Activity.RESULT_OK) {
                if (mMonthlyPayPresenter != null) {
                    PaymentHelper.dismissPayment();
                    isMonthly = true;
                    mIBuyPresenter = new BuyPresenter(activity, mPaymentInfo, onPaymentBuyListener, mCallExternalListenerImpl);
                    PaymentHelper.submitOrder(mIBuyPresenter, mPaymentInfo, null);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Teardown: cancels the delayed pay-result runnable, releases the payment service,
        // dismisses both payment dialogs and drops the activity and listener references, so later
        // callbacks find no active activity. The batch cache is cleared only when the coupon task
        // queue was created.
        NorvezaApplication.getApplicationHandler().removeCallbacks(mDelayHandlePayResultRunnable);
        // 关闭购买服务
        if (mPresenter != null) {
            mPresenter.release();
        }
        // 隐藏掉正在等待的dialog和弹出的购买dialog
        PaymentHelper.dismissLoading();
        PaymentHelper.dismissPayment();

        mActivity = null;
        mPreferentialListener = null;
        mRequesrDiscountListener = null;
        if (mTaskManager != null) {
            mTaskManager.shutdown();
            BatchInfoCache.clearCache();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Message 7965 carries a remaining time as a Long from the privilege observable; 7967
        // shows a failed-to-load-payment-info toast and logs the failure. Other codes are ignored.
        switch (msg.what) {
            case 7965:
                long remainTime = (Long) msg.obj;
                // Forwards the remaining time and the cached transaction status (0 when the
                // transaction info is absent) only when the chapter is chargeable, the value from
                // TimeUtils.formatTime parses below 3, and the chapter type is not "1".
                // isChargeable may also clear the book's privilege flag as a side effect.
                if (isChargeable(remainTime, mPreferentialBookInfo)) {
                    if (Long.parseLong(TimeUtils.formatTime(remainTime)) < 3) {
                        if (String.valueOf(1).equals(mPreferentialBookInfo.getCurChapter().getChapterType())) {
                            break;
                        }
                        HashMap<String, PrivilegeInfo> map = VipInfoManager.getInstance()
                                .getPrivilegeMap();
                        if (map != null) {
                            PrivilegeInfo privilegeInfo = map.get(mPreferentialBookInfo.getBookID());
                            if (privilegeInfo != null) {
                                PrivilegeInfoTransactionInfo transactionInfo = privilegeInfo.getTransactionInfo();
                                int status = 0;
                                if (transactionInfo != null) {
                                    status = transactionInfo.getTransactionStatus();
                                }
                                if (mPreferentialListener != null) {
                                    mPreferentialListener.onPrivilegeStatus(remainTime, status);
                                }
                            }
                        }
                    }
                }
                break;
            case 7967:
                ToastUtils.show(BaseApplication.getAppContext().getString(R.string.hava_failed_load_payinfo));
                LogUtils.error(TAG, "RDO购买获取匹配豆券信息失败,购买失败...");
                break;
            default:
                break;
        }
    }

    private boolean isChargeable(long remainTime, Y4BookInfo mY4BookInfo) {
        // Parses the current chapter type, treating empty or non-numeric text as 1. A zero
        // remaining time on a type-1 chapter clears the book's privilege flag. Types -7, -1 and -2
        // are not chargeable; all others are. For example "-1" gives false, and "abc" parses as 1
        // and gives true.
        boolean isChargeable = true;
        String bookType = mY4BookInfo.getCurChapter().getChapterType();
        int bookTypeValue;
        if (!TextUtils.isEmpty(bookType)) {
            try {
                bookTypeValue = Integer.parseInt(bookType);
            } catch (NumberFormatException exception) {
                LogUtils.error(TAG, exception);
                bookTypeValue = 1;
            }
        } else {
            bookTypeValue = 1;
        }

        if (remainTime == 0) {
            if (1 == bookTypeValue) {// 普通书
                mY4BookInfo.setPrivilege(false);
            }
        }
        if (-7 == bookTypeValue || -1 == bookTypeValue || -2 == bookTypeValue) {
            isChargeable = false;
        }
        return isChargeable;
    }

    @Override
    public void checkPrivilegeOnFinish(DiscountInfo discountInfo) {
        // Forwards the discount result to the listener saved in
        // checkBookDiscountAndPrivilegeOnLine; dropped once onDestroy has cleared it.
        if (mRequesrDiscountListener != null) {
            mRequesrDiscountListener.onRequestDiscountFinish(discountInfo);
        }
    }

    /**
     * One shared buy listener for the BuyPresenters built in onDirectBuyChapterButtonClick,
     * handlePayResult and handleOpenMonthly; buyDirectAfterRecharge uses its own adapter instead.
     */
    private final MyOnPaymentBuyListener onPaymentBuyListener = new MyOnPaymentBuyListener();

    /**
     * Turns BuyPresenter callbacks into dialog handling, toasts and calls to onSuccess, so
     * presenter results take the same path as PaymentHelper results.
     */
    private class MyOnPaymentBuyListener extends BuyResultAdapter {

        @Override
        public void onBuyStart() {
            // The loading text depends on isMonthly, so callers must set that flag before the
            // presenter starts; with no live activity nothing is shown.
            Activity activity = getActiveActivity();
            if (activity != null) {
                //月票的话
                PaymentHelper.showLoading(activity, activity.getString(isMonthly ? R.string.payment_dialog_buy_monthly_tip : R.string.bookcontent_order_loading));
            }
        }

        @Override
        public void onRequestSent(NetResponse<BuyBookInfo> buyBookInfo) {
            // Closes dialogs, shows any server message, and reports the bought chapter id only
            // when a listener is stored and the result carries chapter info.
            dismissPaymentDialogs();
            if (buyBookInfo != null) {
                String msg = buyBookInfo.getMsg();
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.show(msg);
                }

                if (mOnReadPaySucessListener != null && (buyBookInfo.getResult() != null) && (buyBookInfo.getResult().getChapterInfo() != null)) {
                    mOnReadPaySucessListener.onReadPayChapterSuccess(buyBookInfo.getResult().getChapterInfo().getCid());
                }
            }
        }

        @Override
        public void onRequestSucceeded(NetResponse<BuyBookInfo> buyBookInfo, Object object) {
            // Wraps the chapter info as a type-2 BookInfo2 so that onSuccess hands it to the
            // book-source handler together with the stored listener.
            dismissPaymentDialogs();
            BookInfo2 bookInfos = new BookInfo2();
            bookInfos.setType(2);
            bookInfos.setChapterInfo(buyBookInfo.getResult().getChapterInfo());
            onSuccess(bookInfos, object);
        }

        @Override
        public void onRequestFailed(NetResponse<BuyBookInfo> buyBookInfo, Object object) {
            // Builds a type-1 BookInfo2 and passes it to onSuccess, which completes any registered
            // privilege order and rebinds the pay listener; then shows the server message or,
            // without one, the payment_dialog_buy_success_tip text.
            dismissPaymentDialogs();
            final Activity activity = getActiveActivity();
            if (activity == null) {
                return;
            }
            BookInfo2 bookInfos = new BookInfo2();
            bookInfos.setType(1);
            onSuccess(bookInfos, object);
            if (buyBookInfo != null && !TextUtils.isEmpty(buyBookInfo.getMsg())) {
                ToastUtils.show(buyBookInfo.getMsg());
            } else {
                ToastUtils.show(activity.getString(R.string.payment_dialog_buy_success_tip));
            }
        }

        @Override
        public void onBuyInfoLoaded(BuyErrorInfo errorinfo) {
            // Closes dialogs and toasts the failure message only when one is present; nothing else
            // is reported to the reader.
            dismissPaymentDialogs();
            if (errorinfo != null && !TextUtils.isEmpty(errorinfo.getFailMessage())) {
                LogUtils.info(TAG, "MyOnPaymentBuyListener failureMessage=" + errorinfo.getFailMessage());
                ToastUtils.show(errorinfo.getFailMessage());
            }
        }

    }

    /**
     * Posted by requestRefresh with a 5000 ms delay; clearing the flag makes the refresh button
     * usable again.
     */
    private Runnable requestOrderFinished = new Runnable() {
        @Override
        public void run() {
            // 按钮重新可用
            rdoRefreshBtnClicked = false;
        }
    };

    /**
     * External listener passed with orders started from this class: it gives the payment module
     * user data, login prompts, navigation, statistics and the local database updates that follow
     * a purchase.
     */
    private CallExternalListenerImpl mCallExternalListenerImpl = new CallExternalListenerImpl() {

        @Override
        public void getUserMessage(final UserSessionAdapter sa) {
            // Fills user id and balance (the balance goes into the user-name slot). For a
            // logged-in session it then starts a login whose type follows the success code: 201
            // and 203 use login type 201, 200 uses type 200 with the session's login-required
            // flag. Only 203 listens for the result and enables VIP when it is 0.
            UserInfo userInfo = AccountManager.getInstance().getUserInfo();
            sa.setUserId(userInfo.getUserId());
            sa.setUserName(userInfo.getBalance());
            if (sa.isLoggedIn()) {
                if (201 == sa.getSuccessCode()) {
                    LoginParams loginParams = new LoginParams.Builder().setLoginType(201)
                            .setNeedDialog(true).build();

                    AccountManager.getInstance().login(mActivity, loginParams, null, Activity.RESULT_OK);
                } else if (200 == sa.getSuccessCode()) {
                    LoginParams loginParams = new LoginParams.Builder().setLoginType(200)
                            .setLoginRequired(sa.isLoginRequired()).setNeedDialog(true).build();

                    AccountManager.getInstance().login(mActivity, loginParams, null, Activity.RESULT_OK);

                } else if (203 == sa.getSuccessCode()) {
                    LoginParams params = new LoginParams.Builder().setLoginType(201).build();
                    AccountManager.getInstance().login(mActivity, params, new OnLoginResultListener() {
                        @Override
                        public void onResult(int resultCode) {
                            sa.setVipEnabled(resultCode == 0);
                        }
                    }, Activity.RESULT_OK);
                }
            }
        }

        @Override
        public void openActivity(Context context, int state, String url, String objName) {
            // Same 1000/1002 mapping as the inline listeners in the type-10 branches; the 1002
            // case casts context to Activity.
            switch (state) {
                case 1000:
                    final Intent intent = new Intent(context, RechargeFailedActivity.class);
                    ActivityNavigator.startActivity(context, intent);
                    break;
                case 1002:
                    UserPageLauncher.open((Activity) context);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void openPayRdoWebActivity(Activity activity, int openType, String url, String fileName, boolean showMore, PaymentInfo mPaymentInfo) {
            // Open type 1004 opens the pay web page and 1006 the details page with its extra flag
            // set to true; other types are ignored.
            switch (openType) {
                case 1004:
                    PayRdoWebActivity.start(activity, url, fileName, showMore, mPaymentInfo);
                    break;
                case 1006:
                    PayRdoDetailsWebActivity.start(activity, url, fileName, showMore, true, mPaymentInfo);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void clearEnterActionId() {
            BookshelfEnterAction.clearEnterActionId();
        }

        @Override
        public void recordStatus(HashMap<String, String> recharge_from, int status) {
            // Passes the recharge source map and status through to ReportManager unchanged.
            ReportManager.report(recharge_from, status);
        }

        @Override
        public void callBookSourceUtils(String bookId) {
            // Sets the auto-buy state for the logged-in user; empty book ids are skipped.
            if (!TextUtils.isEmpty(bookId)) {
                BookSourceUtils.setAutoBuyState(bookId, AccountUtils.getUserId());
            }
        }

        @Override
        public String getChapterName(String bookId, String userId, String chapterId) {
            // Looks the chapter up in the catalog with an empty third argument; returns an empty
            // string when the chapter is not found.
            BookCatalogBean bookCatalogBean = BookCatalogDataHelper.getInstance().getBookCatalogBeanByCid(bookId, userId, "", chapterId);
            return (bookCatalogBean != null) ? bookCatalogBean.getChapterName() : "";
        }

        @Override
        public void buyBookIsFinished(String bookId, String chapterId, String cataId, String updateTime, PaymentBookType paymentBookType) {
            BuyStatusManager.buyBookIsFinished(bookId, chapterId, cataId, updateTime, paymentBookType);
        }

        @Override
        public void fillUserWalletInfo(BuyBookInfo buyBookInfo) {
            AccountManager.getInstance().updateBuyBookInfo(buyBookInfo);
        }

        @Override
        public void updateCatalogListToPaid(String userId, String bookId, List<String> ids) {
            // The interface gives userId first, while the helper takes bookId, an empty string,
            // then userId; the arguments are reordered here.
            BookCatalogDataHelper.getInstance().updateCatalogListToPaid(bookId, "", userId, ids);
        }

        @Override
        public void updateCatalogToPaid(String bookId, String userId, String chapterId) {
            BookCatalogDataHelper.getInstance().updateCatalogToPaid(bookId, "", userId, chapterId);
        }

        @Override
        public void updateCatalogAllToPaid(String bookId, String chapterId, String userId) {
            // Passes the arguments on in book, chapter, user order, with no empty field in
            // between.
            BookCatalogDataHelper.getInstance().updateCatalogAllToPaid(bookId, chapterId, userId);
        }

        @Override
        public void updateChapterCatalog(String bookID, boolean order) {
            // Preloads the catalog for the logged-in user with mode 9 and the given order flag, no
            // listener.
            CatalogManager.preloadCatalog(bookID, null, AccountUtils.getUserId(), 9, order);
        }

        @Override
        public void updateUserSpecifiedFieldInDB(String douTicket, String beanTotal, String balance) {
            // Writes the three wallet fields into the cached user info and saves it through
            // AccountManager, so later balance reads see the new values.
            UserInfo userInfo = AccountManager.getInstance().getUserInfo();
            userInfo.setDouTicketNum(douTicket);
            userInfo.setBeanTotal(beanTotal);
            userInfo.setBalance(balance);
            AccountManager.getInstance().updateUserInfo(userInfo);
        }

        @Override
        public void updateBookInfoDataDB(String bookId, int autoBuyState) {
            // Updates the stored auto-buy state for the logged-in user with no chapter filter.
            BookInfoProvider bookInfoProvider = BookInfoProvider.getInstance();
            bookInfoProvider.updateAutoBuyUIBookState(bookId, null, AccountUtils.getUserId(), autoBuyState);
        }

        @Override
        public void getBookInfoDataFromDB(String bookId, PaymentEventAdapter result) {
            // Reports only the buy-checkbox state through onMonthlyPayChannel; when the book has
            // no stored record, result is never called.
            BookInfoBean bookInfoBean = BookInfoProvider.getInstance().getBookInfoBean(null, bookId, AccountUtils.getUserId());
            if (bookInfoBean != null) {
                BookInfo2 bookInfos = new BookInfo2();
                bookInfos.setBuyCheckboxSelectState(bookInfoBean.getBuyCheckboxSelectState());
                result.onMonthlyPayChannel(bookInfos);
            }
        }

        @Override
        public void setAutoBuyState(String bookId, String userId) {
            // The userId argument is not used; the logged-in user's id is passed instead.
            BookSourceUtils.setAutoBuyState(bookId, AccountUtils.getUserId());
        }

        @Override
        public void updateBuyStatus(String bookId, String autoChapterId, String updateTime, List<String> chapterIds) {
            BookBuyStatusHelper.updateBuyStatus(bookId, autoChapterId, updateTime, chapterIds);
        }

        @Override
        public void saveOrUpdateBookInfo(String bookId, String userId) {
            // Sets the monthly-payment flag to "1" on an existing book record and saves it; a
            // missing record is left as it is.
            BookInfoProvider provider = BookInfoProvider.getInstance();
            BookInfoBean bookInfoBean = provider.getBookInfoBean("", bookId, userId);
            if (bookInfoBean != null) {
                bookInfoBean.setMonthlyPaymentFlag("1");
                provider.saveOrUpdateBookInfo(bookInfoBean);
            }
        }

        @Override
        public void setDouTicketAdded(boolean isAdded) {
            AppSettings.setDouTicketAdded(true);
        }

        @Override
        public void setBookTicketRefreshFlag(boolean isRefresh) {
            // Passes the refresh flag to the book-ticket balance manager.
            MiguBookTicketBalanceManager.getInstance().setBookTicketRefreshFlag(isRefresh);
        }

        @Override
        public long getLastBuyTime(String bookId, String catalogId) {
            // Looks the record up by bookId and catalogId; without one, the base implementation is
            // called with empty ids.
            final BookInfoProvider provider = BookInfoProvider.getInstance();
            BookInfo info = provider.getBookInfo("", bookId, catalogId);
            if (info != null) {
                return info.getLastBuyTime();
            }
            return super.getLastBuyTime("", "");
        }

        @Override
        public String getExtraDiscount() {
            // Returns the user's extra discount only when the monthly payment state is "2" and the
            // discount is non-empty; otherwise the base implementation's value.
            String monthState = AccountManager.getInstance().getUserInfo().getMonthlyPaymentState();
            if (!TextUtils.isEmpty(monthState)
                    && "2".equals(monthState)) {
                String extraDiscount = AccountManager.getInstance().getUserInfo().getExtraDiscount();
                if (!TextUtils.isEmpty(extraDiscount)) {
                    return extraDiscount;//获取月票折扣信息
                }
            }

            return super.getExtraDiscount();
        }

        @Override
        public void startDownLoadBatchChapter(Context context, OrderInfo info, boolean isVertical, NetResponse<BuyBookInfo> buyBookInfoNetResponse) {
            // Hands the post-purchase batch download to PaymentHelper.purchaseBook with the order,
            // orientation and server response.
            PaymentHelper.purchaseBook(context, info, isVertical, buyBookInfoNetResponse);
        }
    };

    @Override
    public String getMonthPayMemberState() {
        // Reads the monthly payment state from the cached user info; getExtraDiscount compares it
        // with "2".
        String monthState = AccountManager.getInstance().getUserInfo().getMonthlyPaymentState();
        return monthState;
    }

    @Override
    public String getMonthExtraDiscount() {
        return AccountManager.getInstance().getUserInfo().getExtraDiscount();
    }

    @Override
    public void onMonthClick(String fromType, boolean isLogin) {
        // Builds a BookInfo2 from the book given to onInit and starts a new MonthlyPayController,
        // which handleOpenMonthly later requires; with no activity nothing happens.
        if (mActivity != null) {
            BookInfo2 bookInfos = new BookInfo2();
            bookInfos.setBookId(mY4BookInfo.getBookID());
            bookInfos.setAuthorName(mY4BookInfo.getBookAuthor());
            bookInfos.setBookName(mY4BookInfo.getBookName());
            mMonthlyPayPresenter = new MonthlyPayController(mActivity, bookInfos, isLogin, 1, true);
            mMonthlyPayPresenter.startPay();
        }
    }

    @Override
    public void disMissBuyDialog() {
        // Closes the payment screen and the loading dialog, in the same order as
        // dismissPaymentDialogs.
        PaymentHelper.dismissPayment();
        PaymentHelper.dismissLoading();
    }

    /**
     * 关闭支付显示界面
     */
    private void dismissPaymentDialogs() {
        PaymentHelper.dismissPayment();
        PaymentHelper.dismissLoading();
    }

    @Override
    public boolean registerPreferentialListener(ReadPayListener.PreferentialListener mPreferentialListener,
                                                Y4BookInfo mPreferentialBookInfo) {
        // Registers only when VipInfoManager reports a privilege for the book: stores the book and
        // listener and points the book's privilege observable at mHandler so that updates arrive
        // in handleMessage. Otherwise returns false and leaves the stored book and listener
        // unchanged.
        boolean hasRegister = false;
        final boolean own = VipInfoManager.getInstance().hasPrivilege(mPreferentialBookInfo.getBookID());
        if (own) {
            hasRegister = true;
            this.mPreferentialBookInfo = mPreferentialBookInfo;
            this.mPreferentialListener = mPreferentialListener;
            VipInfoManager.getInstance().getPrivilegeObservable(mPreferentialBookInfo.getBookID())
                    .setHandler(mHandler);
        } else {
            hasRegister = false;
        }
        return hasRegister;
    }

    @Override
    public void unregisterPreferentialListener(Y4BookInfo mPreferentialBookInfo) {
        // Detaches the handler only when the book still has a privilege; the stored book and
        // listener are kept.
        final boolean own = VipInfoManager.getInstance().hasPrivilege(mPreferentialBookInfo.getBookID());
        if (own) {
            VipInfoManager.getInstance().getPrivilegeObservable(mPreferentialBookInfo.getBookID())
                    .setHandler(null);
        }
    }

    @Override
    public void requestDirectPayOrder(ReadSettings.SettingsData settingsData,
                                      Y4BookInfo mPreferentialBookInfo,
                                      final ReadPayListener.DirectPayOrderListener directPayOrderListener,
                                      ReadPaySuccessListener mReadPaySucessListener, MemberBenefitsInfo benefitsInfo) {
        // Starts a whole-book order of business type BUY_RDO for a privilege book. Settings and
        // the direct-order listener are saved before the login check, so a later recharge result
        // can resume through handlePayResult and buyDirectAfterRecharge.
        final Activity activity = getActiveActivity();
        if (activity == null) {
            return;
        }

        if (!BookTypeUtils.isNetworkConnected(activity)) {
            ToastUtils.show(activity.getString(R.string.net_error_text));
            return;
        }
        mSettingsData = settingsData;
        mRequestDirectPayOrderListener = directPayOrderListener;
        if (!AccountUtils.isLogin()) {
            LoginParams loginParams = new LoginParams.Builder()
                    .setLoginType(200).setNeedDialog(true)
                    .build();
            AccountManager.getInstance().login(activity, loginParams, null, Activity.RESULT_OK);
            return;
        }
        mOnReadPaySucessListener = mReadPaySucessListener;
        // 加载书籍信息
        final String bookId = mPreferentialBookInfo.getBookID();
        final String name = mPreferentialBookInfo.getBookName();
        // Both prices read the book's dou price first. When it is empty, the order price falls
        // back to the current chapter's discount price and the original price to its original
        // price.
        String orderPrice = mPreferentialBookInfo.getDouPrice();
        if (TextUtils.isEmpty(orderPrice) && mPreferentialBookInfo.getCurChapter() != null) {
            orderPrice = mPreferentialBookInfo.getCurChapter().getDiscountPrice();
        }

        String originalPrice = mPreferentialBookInfo.getDouPrice();
        if (TextUtils.isEmpty(originalPrice) && mPreferentialBookInfo.getCurChapter() != null) {
            originalPrice = mPreferentialBookInfo.getCurChapter().getOriginalPrice();
        }

        boolean isVertical = mSettingsData.isVerticalMode();
        // An empty chapter id and pay mode 1 make this a whole-book order; the BUY_RDO business
        // type set next sends a later recharge result to buyDirectAfterRecharge.
        OrderInfo buyInfo = PaymentHelper.buildOrderInfo(bookId,
                "", name, 1,
                orderPrice,
                name,
                mPreferentialBookInfo.getBookSubType());
        buyInfo.setPaymentBusinessType(PaymentBusinessType.PAYMENT_BUSINESS_BUY_RDO);// 直接订单需要设置
        if (benefitsInfo != null) {
            benefitsInfo.setBookBenefitSelected(benefitsInfo.isFromBenefitClick() ? true : false);// 初始化全本按钮状态
        }
        buyInfo.setOriginalPrice(originalPrice);
        buyInfo.setMemberBenefitsInfo(benefitsInfo);
        PaymentHelper.startFullBookPurchase(activity, isVertical, buyInfo, mPreferentialBookInfo.getBookSubType(), ReadPayListenerImpl.this, mCallExternalListenerImpl);
    }

    /**
     * 打开权益匹配购书,异步去校验匹配结果
     */
    public void asynCheckDirectPayResult(final Y4BookInfo bookInfo, String directTransactionId,
                                         final DirectPayOrderListener directPayOrderListener) {
        // Polls the payment service for the direct transaction. A success with a "data" entry
        // passes the DirectPayResultInfo on; a missing entry or an error passes null, for which
        // handleDirectPayResult does nothing.
        final String bookId = bookInfo.getBookID();
        final String userId = bookInfo.getUserID();
        mPresenter.checkDirectPayResult(userId, bookId, directTransactionId, new DirectPayModel.DirectPayCallback() {

            @Override
            public void onStart() {
                // 空方法，目前这个操作没有loading UI
            }

            @Override
            public void onSuccess(Bundle bundle) {

                if (bundle.containsKey("data")) {
                    DirectPayResultInfo directPayResultInfo = (DirectPayResultInfo) bundle
                            .getSerializable("data");
                    handleDirectPayResult(directPayResultInfo, bookInfo, directPayOrderListener);
                } else {
                    handleDirectPayResult(null, bookInfo, directPayOrderListener);
                }
            }

            @Override
            public void onError(Bundle bundle) {
                handleDirectPayResult(null, bookInfo, directPayOrderListener);
            }
        });

    }

    /**
     * 处理匹配购书的结果
     */
    private void handleDirectPayResult(DirectPayResultInfo tempResult, Y4BookInfo bookInfo,
                                       final DirectPayOrderListener directPayOrderListener) {
        // Synchronized so that overlapping poll results change the statuses one at a time. Only
        // state 200 with istransaction 1 is examined: status 8888 completes the order, 4444
        // finishes it, and any other status toasts during a manual refresh or polls again with the
        // returned transaction id.
        synchronized (this) {
            if (tempResult != null) {
                if (tempResult.getState() == 200
                        && tempResult.getData().getIstransaction() == 1) {
                    if (tempResult.getData().getTransactioninfo().getTransaction_status().equals(
                            String.valueOf(8888))) {
                        // 8888: cancels the delayed runnable, sets 8888 on the cached privilege
                        // and on the book, notifies observers, marks the current chapter bought
                        // and reports order success.
                        final String bookId = bookInfo.getBookID();
                        final String userId = bookInfo.getUserID();
                        VipInfoManager bookInfoManager = VipInfoManager.getInstance();
                        NorvezaApplication.getApplicationHandler().removeCallbacks(mDelayHandlePayResultRunnable);
                        final PrivilegeInfo info = bookInfoManager.getPrivilegeMap().get(bookId);
                        info.getTransactionInfo().setTransactionStatus(8888);
                        VipInfoManager.getInstance().notifyObservers();

                        bookInfo.setTransactionstatus(8888);

                        BuyStatusManager.buyBookIsFinished(bookId, bookInfo.getCurChapter().getCid(), userId, null, PaymentBookType.PAYMENT_DEFAULT_BOOK_TYPE);

                        directPayOrderListener.onOrderSuccess();

                    } else if (tempResult.getData().getTransactioninfo().getTransaction_status().equals(
                            String.valueOf(4444))) {
                        // 4444: sets 4444 on the cached privilege and the book, notifies
                        // observers, and reports the order finished rather than succeeded before
                        // cancelling the delayed runnable.
                        final PrivilegeInfo info = VipInfoManager.getInstance()
                                .getPrivilegeMap().get(bookInfo.getBookID());
                        info.getTransactionInfo().setTransactionStatus(4444);
                        VipInfoManager.getInstance().notifyObservers();

                        bookInfo.setTransactionstatus(4444);

                        directPayOrderListener.onOrderFinished();
                        NorvezaApplication.getApplicationHandler().removeCallbacks(mDelayHandlePayResultRunnable);
                    } else {

                        // Status 200 during a manual refresh shows an in-progress toast; other
                        // statuses show the server message. Without a manual refresh, polling
                        // repeats until a final status arrives or a request brings back no data.
                        if (rdoRefreshBtnClicked) {
                            // 手动点击刷新按钮，需要给用户处理提示
                            if (tempResult.getData().getTransactioninfo().getTransaction_status().equals(
                                    String.valueOf(200))) {
                                ToastUtils.show("订单正在处理中");
                            } else {
                                ToastUtils.show(tempResult.getMessage());
                            }
                        } else {
                            // 继续查询匹配结果
                            asynCheckDirectPayResult(bookInfo, tempResult.getData().getTransactioninfo().getTransaction_id(), directPayOrderListener);
                        }
                        // Returns so that the generic server-message toast below is not shown for
                        // non-final statuses.
                        return;
                    }

                }

                // Reached for a state other than 200, for no transaction, and after the 8888 and
                // 4444 branches, which all show the server message.
                ToastUtils.show(tempResult.getMessage());

            }
        }
    }

    public void freeReadSomeChapter(int total, Y4BookInfo bookInfo,
                                    final DirectPayOrderListener listener) {
        // Takes chapter ids from the full catalog, skipping pay modes 0 and 3 and null ids, sends
        // them to the book-source handler's batch buy and reports success. The array has total
        // slots filled with empty strings first, and collection stops after 5 ids; e.g. total 5
        // with pay modes [0,2,2,3,2] gives three ids and two empty slots.
        if (mBookSourcePayHandler != null) {
            final String bookId = bookInfo.getBookID();
            final String userId = bookInfo.getUserID();
            final String format = "";
            List<BookCatalogBean> catalogList = mBookSourcePayHandler.getAllChapterCatalog(userId, bookId, format);
            String cids[] = new String[total];

            int size = cids.length;
            for (int i = 0; i < size; i++) {
                cids[i] = "";
            }
            int count = 0;

            for (BookCatalogBean bookCataLog : catalogList) {
                int payType = bookCataLog.getPayMode();
                LogUtils.debug(TAG, "bookCataLog.getPayMode ===" + payType);
                if (payType == 0 || payType == 3) {
                    continue;
                }
                if (bookCataLog.getChapterId() != null) {
                    cids[count] = bookCataLog.getChapterId();
                    count++;
                }
                if (count == 5) {
                    break;
                }

            }
            mBookSourcePayHandler.batchBuyChapters(bookId, userId, cids);
            if (listener != null) {
                listener.onOrderSuccess();
            }
        }
    }

    /**
     * 购买直接充值完成后，继续购买
     */
    private void buyDirectAfterRecharge(final PaymentInfo paymentInfo, final Y4BookInfo mPreferentialBookInfo, final ReadSettings.SettingsData settingsData,
                                        final DirectPayOrderListener directPayOrderListener) {
        // Resumes a direct order after recharge with its own BuyResultAdapter instead of
        // MyOnPaymentBuyListener, so results go to the direct-order listener and the privilege
        // state rather than to the reader listener.
        final Activity activity = getActiveActivity();
        if (activity == null) {
            return;
        }
        // Copies the reader orientation into the view data when the payment has one.
        boolean isVertical = settingsData.isVerticalMode();

        PaymentViewData paymentViewData = paymentInfo.getPaymentViewData();
        if (paymentViewData != null) {
            paymentViewData.setIsVertical(isVertical);
        }
        mIBuyPresenter = new BuyPresenter(activity, paymentInfo,
                new BuyResultAdapter() {
                    @Override
                    public void onBuyStart() {
                        // Loading text comes from the activity captured here, which was alive when
                        // the presenter was built.
                        String loadingMsg = activity
                                .getResources()
                                .getString(
                                        R.string.bookcontent_order_loading);
                        showLoadingDialog(loadingMsg);
                    }

                    @Override
                    public void onRequestSent(
                            NetResponse<BuyBookInfo> buyBookInfo) {
                        // Closes the loading dialog and shows any server message only when a
                        // response exists.
                        if (buyBookInfo != null) {
                            hideLoadingDialog();
                            String msg = buyBookInfo.getMsg();
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtils.show(msg);
                            }
                        }
                    }

                    @Override
                    public void onRequestFailed(
                            NetResponse<BuyBookInfo> buyBookInfo,
                            Object object) {
                        // Sets 8888 on the cached privilege and the book, notifies observers,
                        // marks the current chapter bought with the payment's book type, and
                        // reports order success to the direct-order listener.
                        hideLoadingDialog();
                        VipInfoManager bookInfoManager = VipInfoManager
                                .getInstance();
                        final PrivilegeInfo info = bookInfoManager
                                .getPrivilegeMap().get(mPreferentialBookInfo.getBookID());
                        info.getTransactionInfo()
                                .setTransactionStatus(8888);
                        VipInfoManager.getInstance().notifyObservers();

                        mPreferentialBookInfo
                                .setTransactionstatus(8888);

                        BuyStatusManager.buyBookIsFinished(mPreferentialBookInfo.getBookID(), mPreferentialBookInfo.getCurChapter().getCid(), mPreferentialBookInfo.getUserID(),
                                null, paymentInfo.getPaymentBookType());
                        directPayOrderListener.onOrderSuccess();

                    }

                    @Override
                    public void onBuyInfoLoaded(BuyErrorInfo buyErrorInfo) {
                        // Closes the loading dialog and toasts the failure message only when one
                        // is present.
                        hideLoadingDialog();
                        if (buyErrorInfo != null
                                && !TextUtils.isEmpty(buyErrorInfo
                                .getFailMessage())) {
                            LogUtils.info(TAG,
                                    "buyDirectBookAfterRecharge failureMessage="
                                            + buyErrorInfo.getFailMessage());
                            ToastUtils.show(buyErrorInfo.getFailMessage());
                        }
                    }
                }, mCallExternalListenerImpl);
        // Sends the prepared payment straight to the presenter, without going through
        // PaymentHelper's send methods.
        mIBuyPresenter.buyByPayment(paymentInfo, true);
    }

    /**
     * 显示等待对话框。
     *
     * @param message 消息
     */
    private void showLoadingDialog(String message) {
        // Dismisses and discards any previous dialog, then builds a new non-cancelable one with
        // the message; with no live activity nothing is built.
        Activity activity = getActiveActivity();
        if (activity == null) {
            return;
        }
        LogUtils.debug(TAG, "mLoadingDialog : " + mLoadingDialog);
        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            mLoadingDialog = null;
        }
        mLoadingDialog = new LoadingDialog(activity);
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.setMessage(message);
    }

    /**
     * 隐藏loading
     */
    public void hideLoadingDialog() {
        // Dismisses on the UI thread, so it can be called from payment callbacks on any thread;
        // nothing happens when no dialog is showing or the activity is gone.
        Activity activity = getActiveActivity();
        LogUtils.debug(TAG, "Dialog close : " + activity);
        if (activity == null) {
            return;
        }
        if (activity != null && mLoadingDialog != null && mLoadingDialog.isShowing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLoadingDialog.dismiss();
                }
            });
        }
    }

    /**
     * 显示 提示信息浮层
     */
    private void showDirectPayTipDialog() {

        // Shows a centered alert with one confirm button; however it is dismissed, the pre-read
        // hint toast follows. FreeReadRunnable is its caller.
        final Activity activity = getActiveActivity();
        if (activity == null) {
            return;
        }
        AlertDialog2.Builder builder = new AlertDialog2.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.payment_direct_title))
                .setMessage(activity.getResources().getString(R.string.payment_direct_msg)).setGravity(
                Gravity.CENTER)
                .setPositiveButton(activity.getResources().getString(R.string.payment_direct_ensure),
                        null).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ToastUtils.show(activity.getString(R.string.pre_read_hint));
            }
        })
                .show();
    }

    /**
     * 权益刷新按钮逻辑
     */
    @Override
    public void requestRefresh(Y4BookInfo bookInfo, DirectPayOrderListener directPayOrderListener) {
        // Polls the direct order only for a privilege that is not charged and whose transaction
        // status is 200, at most once per 5000 ms. The flag set here is cleared by
        // requestOrderFinished, and a second click inside that window shows the retry-too-fast
        // toast.
        final Activity activity = getActiveActivity();
        if (activity == null) {
            return;
        }
        if (!BookTypeUtils.isNetworkConnected(activity)) {
            ToastUtils.show(activity.getString(R.string.net_error_text));
            return;
        }

        final String bookId = bookInfo.getBookID();
        final VipInfoManager bookInfoManager = VipInfoManager.getInstance();
        PrivilegeInfo privilegeInfo = bookInfoManager.getPrivilegeMap().get(bookId);
        if (privilegeInfo != null) {
            if (!privilegeInfo.isCharge()) { // 权益书可能收费可能不收费判断
                PrivilegeInfoTransactionInfo transactionInfo = privilegeInfo.getTransactionInfo();
                if (transactionInfo.getTransactionStatus() == 200) { // 直接订单需要刷新

                    if (!rdoRefreshBtnClicked) {
                        rdoRefreshBtnClicked = true;
                        NorvezaApplication.getApplicationHandler().postDelayed(requestOrderFinished, 5000L);// 重试计时
                        asynCheckDirectPayResult(bookInfo, transactionInfo.getTransaction_Id(), directPayOrderListener);
                    } else {
                        ToastUtils.show(activity.getString(R.string.order_retry_fast));
                    }


                }
            }
        }
    }

    @Override
    public void pullRecommendInfoFromDouTicket(final String userId, final String bookId, final String cid,
                                               final BatchCouponCallback batchCouponCallback) {
        // Two-step task. The worker step takes the batch offers cached under "bookId_cid", or on a
        // miss or bad entry fetches them, updates wallet and buy status and caches them; the UI
        // step turns the result into a callback. With no live activity, onNoCoupon is reported at
        // once.
        final Activity activity = getActiveActivity();
        if (activity == null) {
            batchCouponCallback.onNoCoupon();
            return;
        }
        // Key shared with the coupon button methods through BatchInfoCache; for example book "123"
        // and chapter "45" give "123_45".
        final String buyBatchKey = bookId + "_" + cid;
        if (mTaskManager == null) {
            mTaskManager = new TaskManager(CommonUtils
                    .buildTaskName("request_use_coupon_buy_batch"),
                    true);
        }
        mTaskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {

            @Override
            public TaskData onExecute(TaskData taskData) {
                WrapChapterBatchBarginInfo wrapper = (WrapChapterBatchBarginInfo) BatchInfoCache.getCachedBatchInfo(buyBatchKey);
                boolean hasNewTicket = false;
                WrapChapterBatchBarginInfo.BatchInfos batchInfos = null;
                List<WrapChapterBatchBarginInfo.ChapterBatch> batch = null;
                if (wrapper != null && wrapper.data != null) {
                    batchInfos = wrapper.data.getBatchInfo();
                    if (batchInfos != null) {
                        batch = batchInfos.getInfo();
                    }
                }
                // Refetches when there is no cache entry, its state is not 200, or it has no
                // tiers; a good cache entry skips the network and leaves hasNewTicket false.
                if (wrapper == null || 200 != wrapper.getState()
                        || batchInfos == null
                        || batch == null || batch.isEmpty()) {
                    if (mBuyBatchChapterModel == null) {
                        mBuyBatchChapterModel = new BatchChapterBuyModel();
                    }
                    final BookInfoProvider instance = BookInfoProvider.getInstance();
                    final BookInfo bookInfo = instance.getBookInfo("", bookId, userId);
                    // Passes the stored record's last buy time as a string, or null when the book
                    // has no record.
                    String lastBuyTime = null;
                    if (bookInfo != null) {
                        lastBuyTime = String.valueOf(bookInfo.getLastBuyTime());
                    }
                    wrapper = mBuyBatchChapterModel.getBatchBargainInfo(bookId, userId, cid, "", lastBuyTime);
                    // Parse errors in the ticket counts are logged and swallowed, so the fetched
                    // data is still cached and handed to the UI step.
                    try {
                        if (wrapper.data != null && wrapper.data.getUserInfo() != null) {
                            BalanceUserInfo balanceUserInfo = wrapper.data.getUserInfo();
                            String ticketNum = balanceUserInfo.getTicketNum();
                            final AccountManager accountManager = AccountManager.getInstance();
                            if (!TextUtils.isEmpty(ticketNum)) {
                                // hasNewTicket is true only when the server count is above 0 and
                                // the local count is 0 or less; e.g. server "3" with local ""
                                // gives true, server "3" with local "1" gives false.
                                int ticketCount = Integer.valueOf(ticketNum);
                                final UserInfo userInfo = accountManager.getUserInfo();
                                final String douTicketNum = userInfo.getDouTicketNum();
                                int douTicket = 0;
                                if (!TextUtils.isEmpty(douTicketNum)) {
                                    douTicket = Integer.valueOf(douTicketNum);
                                }
                                // 服务端有豆券而本地记录为空
                                hasNewTicket = ticketCount > 0 && douTicket <= 0;
                            } else {
                                hasNewTicket = false;
                            }
                            // Copies the server wallet figures into AccountManager so local
                            // balance and coupon counts match the server.
                            BookDiscountUserWalletInfo walletInfo = new BookDiscountUserWalletInfo();
                            walletInfo.setBalance(balanceUserInfo.getBalance());
                            walletInfo.setChapterCouponNum(balanceUserInfo.getChapterCouponNum());
                            walletInfo.setFullCouponNum(balanceUserInfo.getFullCouponNum());
                            walletInfo.setTicketNum(balanceUserInfo.getTicketNum());
                            accountManager.updateWalletInfo("", walletInfo);
                        } else {
                            hasNewTicket = false;
                        }
                    } catch (Exception e) {
                        LogUtils.error(TAG, e);
                    }
                    // Caches whatever was fetched; an entry with a bad state is fetched again on
                    // the next call by the check above.
                    BatchInfoCache.cacheBatchInfo(buyBatchKey, wrapper);
                    if (wrapper.data != null) {
                        BookBuyStatusHelper
                                .updateBuyStatus(bookId, userId, wrapper.data.getLastBuyTime(),
                                        wrapper.data.getBuyDiffCids());
                    }
                }
                // Params carry [wrapper, hasNewTicket] from the worker step to the UI step.
                taskData.setParams(new Object[]{wrapper, hasNewTicket});
                return taskData;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                // Callback outcomes: missing data or state not 200 gives onCouponResult(cid, -1,
                // null, false); tiers present give the server chapter id, the first ticket tier's
                // chapter count (or -1) and the diff ids; batch info without tiers gives cid and
                // -1; missing data or batch info gives onNoCoupon.
                Object[] dataD = taskData.getParams();
                if (dataD != null && dataD.length > 0) {
                    WrapChapterBatchBarginInfo batchBargainInfoStr = (WrapChapterBatchBarginInfo) taskData
                            .getParams()[0];
                    if (batchBargainInfoStr == null
                            || 200 != batchBargainInfoStr.getState()) {
                        batchCouponCallback.onCouponResult(cid, -1, null, false);
                        return taskData;
                    }
                    int batchCount = -1;
                    WrapChapterBatchBarginInfo.ChapterBatchBarginInfo batchBargainInfo = batchBargainInfoStr.data;
                    if (batchBargainInfo != null) {
                        WrapChapterBatchBarginInfo.BatchInfos batchInfos = batchBargainInfo.getBatchInfo();
                        if (batchInfos != null) {
                            List<WrapChapterBatchBarginInfo.ChapterBatch> batch = batchInfos.getInfo();
                            if (batch != null && !batch.isEmpty()) {
                                WrapChapterBatchBarginInfo.ChapterBatch maxCoupon = null;
                                for (WrapChapterBatchBarginInfo.ChapterBatch coupon : batch) {
                                    if (coupon.getIsTicketBatch() == 1) {
                                        maxCoupon = coupon;
                                        break;
                                    }
                                }
                                if (maxCoupon != null) {
                                    batchCount = maxCoupon.getChapterCount();
                                }
                                final String chapterId = String.valueOf(batchBargainInfo
                                        .getBatchInfo().getChapterId());
                                boolean hasNewTicket = false;
                                if (dataD.length > 1) {
                                    hasNewTicket = (Boolean) taskData.getParams()[1];
                                }
                                batchCouponCallback.onCouponResult(chapterId, batchCount, batchBargainInfo.getBuyDiffCids(), hasNewTicket);
                                return taskData;
                            }
                            batchCouponCallback.onCouponResult(cid, -1, batchBargainInfo.getBuyDiffCids(), false);
                            return taskData;
                        }
                    }
                }
                batchCouponCallback.onNoCoupon();
                return taskData;
            }
        }).execute();
    }

    @Override
    public void resetBookPayType(Y4BookInfo bookInfo) {
        // Recomputes the reader's pay type. For book types 1 and 8, chapter type 1 sets 1, and
        // types -4, 2 and 10 set 8; an unparsable chapter type counts as 1. Book types 1, 8 and 10
        // then go through the auto-buy merge, which can overwrite that result.
        int bookType = bookInfo.getBookType();
        int chapterType;
        String chapterTypeStr = bookInfo.getCurChapter().getChapterType();
        try {
            chapterType = Integer.parseInt(chapterTypeStr);
        } catch (NumberFormatException e) {
            LogUtils.error(TAG, "resetBookPayType error chapterType:" + chapterTypeStr);
            chapterType = 1;
        }

        if (bookType == 1 || bookType == 8) {
            if (1 == chapterType) {
                setPayBookType(bookInfo, 1);
            } else if (-4 == chapterType || 2 == chapterType) {
                setPayBookType(bookInfo, 8);
            } else if (10 == chapterType) {
                setPayBookType(bookInfo, 8);
            }
        }
        if (bookType == 1
                || bookType == 8
                || bookType == 10) {
            applyAutoBuyPayType(bookInfo);
        }
    }

    /**
     * 用于设置云端和本地的自动购买计划的合并结果重设置对应数据
     */
    private void applyAutoBuyPayType(Y4BookInfo bookInfo) {
        // With no stored record, or auto-buy state 0, the pay type follows the chapter type only.
        // With state 1, a chapter of type "2" also follows the chapter type and all other chapters
        // go to autoBuyChapter. Other states change nothing.
        BookInfoProvider helper = BookInfoProvider.getInstance();
        BookInfoBean bookInfoBean = helper.getBookInfoBean(null, bookInfo.getBookID(), bookInfo.getUserID());
        int autoBuyState = 0;
        if (bookInfoBean != null) {
            autoBuyState = bookInfoBean.getBookAutoBuyState();
        }
        if (bookInfoBean != null) {
            if (autoBuyState == 0) {// 未自动购买
                applyChapterTypePayType(bookInfo);
            } else if (1 == autoBuyState) {// 自动购买
                if ("2".equals(bookInfo.getCurChapter().getChapterType())) {
                    applyChapterTypePayType(bookInfo);
                } else {
                    autoBuyChapter(bookInfo);
                }
            }
        } else {
            applyChapterTypePayType(bookInfo);
        }
    }

    /**
     * Chapter type "1" maps to 1, "10" and "-4" map to 8, and others keep the current type; unlike
     * resetBookPayType, "2" is not mapped here.
     */
    private void applyChapterTypePayType(Y4BookInfo bookInfo) {
        if ("1".equals(bookInfo.getCurChapter().getChapterType())) {
            setPayBookType(bookInfo, 1);
        } else if ("10".equals(bookInfo.getCurChapter().getChapterType())) {
            setPayBookType(bookInfo, 8);
        } else if ("-4".equals(bookInfo.getCurChapter().getChapterType())) {
            setPayBookType(bookInfo, 8);
        }
    }

    /**
     * Type "1" chapters only get pay type 1. Others are bought in the background as a pay-mode-2
     * chapter order at the discount price, with the monthly extra discount added when the monthly
     * state is "2" and the discount is non-empty.
     */
    private void autoBuyChapter(final Y4BookInfo bookInfo) {
        if ("1".equals(bookInfo.getCurChapter().getChapterType())) {
            setPayBookType(bookInfo, 1);
        } else {
            final BuyInfo buyInfo = new BuyInfo();
            buyInfo.setBookId(bookInfo.getBookID());
            buyInfo.setPayMode(2);
            buyInfo.setPrice(bookInfo.getCurChapter().getDiscountPrice());
            buyInfo.setChapterId(bookInfo.getCurChapter().getCid());
            buyInfo.setUserId(bookInfo.getUserID());

            String monthState = AccountManager.getInstance().getUserInfo().getMonthlyPaymentState();
            if (!TextUtils.isEmpty(monthState)
                    && "2".equals(monthState)) {
                String extraDiscount = AccountManager.getInstance().getUserInfo().getExtraDiscount();
                if (!TextUtils.isEmpty(extraDiscount)) {
                    buyInfo.setMonthExtraDiscount(extraDiscount);
                }
            }

            if (mAutoBuyTaskManager == null) {
                mAutoBuyTaskManager = new TaskManager(CommonUtils.buildTaskName("auto_buy_chapter"), true);
            }
            mAutoBuyTaskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                @Override
                public TaskData onExecute(TaskData taskData) {
                    // The purchase is skipped when the activity is gone or finishing.
                    final Activity activity = getActiveActivity();
                    if (activity == null) {
                        return null;
                    }
                    NetResponse<BuyBookInfo> buyBookInfoNetResponse = new PaymentServiceImpl(activity.getApplication()).getBuyBookInfo(buyInfo);
                    if (buyBookInfoNetResponse != null) {
                        LogUtils.debug(TAG, "[ReadPayListenerImpl] autoBuy code=" + buyBookInfoNetResponse.getCode());
                        // Code 200 updates the wallet and marks the chapter paid in the catalog;
                        // codes 20201, 20219, 20220 and 20221 update only the wallet. Every
                        // non-null response posts an EventMessage and a PaymentEvent with code 28,
                        // whatever its code.
                        if (200 == buyBookInfoNetResponse.getCode().intValue()) {

                            AccountManager.getInstance().updateBuyBookInfo(buyBookInfoNetResponse.getResult());

                            BookCatalogDataHelper.getInstance().updateCatalogToPaid(buyInfo.getBookId(), "", buyInfo.getUserId(), buyInfo.getChapterId());
                        } else if (20201 == buyBookInfoNetResponse.getCode().intValue()
                                || 20219 == buyBookInfoNetResponse.getCode().intValue()
                                || 20220 == buyBookInfoNetResponse.getCode().intValue()
                                || 20221 == buyBookInfoNetResponse.getCode().intValue()) {

                            AccountManager.getInstance().updateBuyBookInfo(buyBookInfoNetResponse.getResult());
                        }
                        EventBus.post(new EventMessage());

                        EventBus.post(new PaymentEvent(28, buyBookInfoNetResponse, null));
                    }
                    taskData.setParams(new Object[]{buyBookInfoNetResponse});
                    return taskData;
                }
            }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
                @Override
                public TaskData onExecute(TaskData taskData) {
                    // On the UI thread, shows the long pop toast when its content code is "200",
                    // show type "1" and the message non-empty, then sets pay type 8 for any
                    // non-null response, including failures.
                    Object[] paramsD = taskData.getParams();
                    if (paramsD != null && paramsD.length > 0) {
                        final NetResponse<BuyBookInfo> buyBookInfoNetResponse = (NetResponse<BuyBookInfo>) paramsD[0];
                        if (buyBookInfoNetResponse != null) {
                            if (buyBookInfoNetResponse.getResult() != null) {
                                BuyBookExtInfo extInfo = buyBookInfoNetResponse.getResult().getExtInfo();
                                if (extInfo != null && "200".equals(extInfo.getPop().getContent().getCode()) && "1".equals(extInfo.getPop().getContent().getShowType())
                                        && !TextUtils.isEmpty(extInfo.getPop().getContent().getMsg())) {
                                    ToastUtils.showLong(extInfo.getPop().getContent().getMsg());
                                }
                            }
                            setPayBookType(bookInfo, 8);
                        }
                    }
                    return null;
                }
            }).execute();
        }
    }


    @Override
    public void onJumpToCover(String bookId) {
        // Opens the book cover page, records two statistics events, then finishes the reader
        // activity; with no live activity nothing happens.
        final Activity activity = getActiveActivity();
        if (activity != null) {
            //跳转到封面页
            BookCoverWebActivity.start(activity, bookId);
            EventStatistics.onEvent(activity, "150");
            StatisticsAgent.recordEvent("ReadActivity", "r_cdb8", null);
            activity.finish();
        }
    }

    /**
     * 设置阅读界面购买书籍类型
     */
    private void setPayBookType(Y4BookInfo bookInfo, int bookType) {
        // Type-10 books keep their type; every other book takes the new value, so none of the
        // pay-type rules above change a type-10 book.
        if (10 != bookInfo.getBookType()) {
            bookInfo.setBookType(bookType);
        }
    }

    /**
     * 获取当前可用的Activity对象
     *
     * @return Activity对象
     */
    private Activity getActiveActivity() {
        // Returns null after onDestroy or once the activity is finishing; most UI paths check this
        // first and stop on null.
        if (mActivity == null || mActivity.isFinishing()) {
            return null;
        }
        return mActivity;
    }

    /**
     * Delayed task for the free-read fallback: holds the book strongly and the direct-order
     * listener weakly, so a released listener is not kept alive while the task waits.
     */
    private class FreeReadRunnable implements Runnable {
        private Y4BookInfo bookInfo;
        private WeakReference<DirectPayOrderListener> listenerRef;

        public FreeReadRunnable(Y4BookInfo bookInfo, DirectPayOrderListener listener) {
            this.bookInfo = bookInfo;
            this.listenerRef = new WeakReference<DirectPayOrderListener>(listener);
        }

        @Override
        public void run() {
            // Releases the payment service; on the book's first free read it shows the tip dialog,
            // opens 5 chapters and saves the record. It then sets status 200 on the cached
            // privilege and the book, detaches the privilege handler, marks the book privileged
            // and reports the order finished if the listener is still alive.
            DirectPayOrderListener listener = null;
            synchronized (this) {
                mPresenter.release();
                final String bookId = bookInfo.getBookID();
                if (!VipInfoManager.getInstance().hasFreeReadRecord(bookId)) {
                    showDirectPayTipDialog();
                    freeReadSomeChapter(5, bookInfo, listenerRef != null ? listenerRef.get() : listener);
                    VipInfoManager.getInstance().saveFreeReadRecord(bookId);
                }
                final PrivilegeInfo info = VipInfoManager.getInstance().getPrivilegeMap().get(bookId);
                info.getTransactionInfo().setTransactionStatus(200);
                VipInfoManager.getInstance().notifyObservers();
                bookInfo.setTransactionstatus(200);
                if (VipInfoManager.getInstance().hasPrivilege(bookId)) {
                    VipInfoManager.getInstance().getPrivilegeObservable(bookId).setHandler(null);
                }
                bookInfo.setPrivilege(true);
                if (listenerRef != null) {
                    DirectPayOrderListener currentListener = listenerRef.get();
                    if (currentListener != null) {
                        currentListener.onOrderFinished();
                    }
                }

            }

        }
    }
}
