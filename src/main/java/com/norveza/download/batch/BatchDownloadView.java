/*
 * Shows a dialog that lists the chapter batches of a paid book, lets the user start downloading a
 * batch or go on to buy, and keeps each batch's download state and percent in step with download
 * progress. When the view is built, setupBatchList creates a ChapterBatchManager from the
 * PaymentInfo, hooks its download and buy callbacks, reads the stored download state of every
 * batch, and hands the list to a grid adapter. While the dialog is showing it is registered with
 * two download managers, and their progress reports are turned into a download key and applied to
 * the matching batch on the main thread. Choosing to buy opens a PaymentDialog wired with the
 * callbacks in callExternalListener and closes this dialog.
 */
package com.norveza.download.batch;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.aliwx.android.downloads.api.DownloadState;
import com.norveza.account.OnLoginResultListener;
import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.account.manager.login.LoginParams;
import com.norveza.activity.LoginActivity;
import com.norveza.activity.PayRdoDetailsWebActivity;
import com.norveza.activity.PayRdoWebActivity;
import com.norveza.android.AndroidConfig;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.android.launch.AppContextHolder;
import com.norveza.android.net.NetResponse;
import com.norveza.android.ui.WrapContentGridView;
import com.norveza.android.ui.dialog.BaseDialog;
import com.norveza.android.utils.ViewUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.bean.WrapChapterBatchBarginInfo;
import com.norveza.browser.SimpleWebLoadStateListener;
import com.norveza.browser.view.SqBrowserView;
import com.norveza.common.AppSettings;
import com.norveza.common.BookBuyStatusHelper;
import com.norveza.common.SettingsManager;
import com.norveza.common.UrlDealer;
import com.norveza.controller.main.R;
import com.norveza.core.bean.BookCatalogBean;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.model.BookInfo;
import com.norveza.database.model.UserInfo;
import com.norveza.download.core.DownloadStateListener;
import com.norveza.download.database.DownloadInfo;
import com.norveza.download.database.DownloadInfoDao;
import com.norveza.download.utils.DownloadKeyUtils;
import com.norveza.migu.MiguBookTicketBalanceManager;
import com.norveza.migu.account.MiguAccountManager;
import com.norveza.model.download.BuyStatusManager;
import com.norveza.model.download.CatalogManager;
import com.norveza.model.download.DownloadBookManager;
import com.norveza.payment.PaymentHelper;
import com.norveza.payment.bean.BookInfo2;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PaymentBookType;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.bean.PaymentType;
import com.norveza.payment.listener.CallExternalListenerImpl;
import com.norveza.payment.listener.PaymentEventAdapter;
import com.norveza.payment.listener.PaymentListener;
import com.norveza.payment.listener.UserSessionAdapter;
import com.norveza.browser.view.SqBrowserView.WebLoadStateListener;
import com.norveza.payment.view.PaymentDialog;
import com.norveza.recharge.RechargeFailedActivity;
import com.norveza.recharge.report.ReportManager;
import com.norveza.y4.comics.ComicsDownloadUtil;
import com.norveza.y4.download.manager.ReadDownloadListener;
import com.norveza.y4.download.manager.ReadDownloadManager;
import com.norveza.y4.storage.cache.ReaderCache;
import com.norveza.y4.download.bean.ChapterDownloadTask;
import com.norveza.y4.source.BookSourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Listens to both managers it registers with in onShow, and their progress ends up in
 * updateDownState.
 */
public class BatchDownloadView extends BaseDialog implements DownloadStateListener, ReadDownloadListener{
    private static final String TAG = "BatchDownloadView";
    private Context mContext;
    private View mView;
    private WrapContentGridView gridView;
    private ChapterBatchDownloadAdapter adapter;
    private List<WrapChapterBatchBarginInfo.ChapterBatch> batchList;
    private ChapterBatchManager batchManager;
    /**
     * Stays empty until setupBatchList meets a batch of type 1, which sets it to the key built
     * from the book id and "free"; every later DownloadInfoDao lookup in that loop passes it.
     */
    private String freeDownloadKey = "";
    /**
     * Set to the construction time in milliseconds, so each dialog has its own key; batches of
     * type 4 match progress reported under the book id combined with this key.
     */
    private String downloadKey = "";
    private PaymentInfo paymentInfo;
    /**
     * Kept after onBuyClick so that dismissAll can close the payment dialog as well.
     */
    private PaymentDialog paymentView;
    private PaymentListener paymentListener;
    /**
     * Callbacks the payment dialog uses to reach the app's account, catalog, book database and
     * navigation code; most methods forward to a single app helper.
     */
    private CallExternalListenerImpl callExternalListener = new CallExternalListenerImpl(){

        @Override
        public void getUserMessage(final UserSessionAdapter userMessageListener) {
            // Fills in the user id and balance, then starts a login only if the payment side asks
            // for one; the kind of login depends on the success code, and codes other than 200,
            // 201 and 203 start nothing.
            final UserInfo userInfo =  AccountManager.getInstance().getUserInfo();

            userMessageListener.setUserId(userInfo.getUserId());
            userMessageListener.setUserName(userInfo.getBalance());

            if(userMessageListener.isLoginRequired()) {
                // Code 201 starts a verification login flagged as coming from payment, with no
                // result listener.
                if (201 == userMessageListener.getSuccessCode()) {
                    LoginParams params = new LoginParams.LoginRequestBuilder()
                            .setLoginType(LoginActivity.LOGIN_TYPE_VERIFY)
                            .setFromPayment(true)
                            .build();
                    AccountManager.getInstance().login(mContext, params, null, -1);
                } else if (200 == userMessageListener.getSuccessCode()) {
                    // Code 200 starts a normal login prefilled with the account the payment side
                    // reports.
                    LoginParams params = new LoginParams.LoginRequestBuilder()
                            .setLoginType(LoginActivity.LOGIN_TYPE_NORMAL)
                            .setAccount(userMessageListener.getAccount())
                            .setFromPayment(true)
                            .build();
                    AccountManager.getInstance().login(mContext, params, null, -1);
                }else if(203 == userMessageListener.getSuccessCode()){
                    LoginParams params = new LoginParams.LoginRequestBuilder()
                            .setLoginType(LoginActivity.LOGIN_TYPE_VERIFY)
                            .build();
                    // Code 203 is the only case that listens for the result: VIP is enabled only
                    // when the login returns result code 0.
                    AccountManager.getInstance().login(mContext, params, new OnLoginResultListener() {
                        @Override
                        public void onResult(int resultCode) {
                            userMessageListener.setVipEnabled(0 == resultCode);
                        }
                    }, -1);
                }
            }
        }

        @Override
        public void openActivity(Context pContext, int code, String userId, String pBookId) {
            // Code 1000 opens the recharge-failed screen and 1002 the recharge mode screen; any
            // other code is ignored.
            switch (code) {
                case 1000:{
                    Intent buyTTSIntent = new Intent(pContext, RechargeFailedActivity.class);
                    ActivityNavigator.startActivity(pContext, buyTTSIntent);

                    break;
                }
                case 1002:
                    // Because of the cast, code 1002 needs pContext to be an Activity, otherwise a
                    // ClassCastException is thrown.
                    com.norveza.payment.recharge.RechargeManager.getInstance().openRechargeModeActivity((Activity) pContext, null);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void openPayRdoWebActivity(Activity activity, int code, String url, String userId, boolean isFree,
                                          PaymentInfo paymentInfo) {
            // Code 1004 opens the plain pay web page and 1006 the details page with its extra flag
            // set to true; other codes open nothing.
            switch (code) {
                case 1004:
                    PayRdoWebActivity.open(activity, url, userId, isFree, paymentInfo);
                    break;
                case 1006:
                    PayRdoDetailsWebActivity.open(activity, url, userId, isFree, true, paymentInfo);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void clearEnterActionId() {
            com.norveza.activity.bookshelf.action.BookshelfEnterAction.clearEnterActionId();
        }

        @Override
        public void recordStatus(HashMap<String, String> datas, int code) {
            ReportManager.report(datas, code);
        }

        @Override
        public void callBookSourceUtils(String bookId) {
            // A null or empty book id is skipped, so no auto-buy state is written for it.
            if (!TextUtils.isEmpty(bookId)) {
                final String userId = AccountUtils.getUserId();
                BookSourceUtils.setAutoBuyState(bookId, userId);
            }
        }

        @Override
        public String getChapterName(String bookId, String chapterId, String userId ){
            final BookCatalogDataHelper catalogHelper = BookCatalogDataHelper.getInstance();
            BookCatalogBean catalogBean = catalogHelper.getBookCatalogBeanByCid(bookId, chapterId, "", userId);
            // Returns an empty string when the catalog has no entry for the chapter.
            return (catalogBean == null) ? "" :catalogBean.getChapterName();
        }

        @Override
        public void buyBookIsFinished(String bookId, String cid, String batchId, String userId,
                PaymentBookType bookFormatType){
            BuyStatusManager.buyBookIsFinished(bookId, cid, batchId, userId, bookFormatType);
        }

        @Override
        public void fillUserWalletInfo(BuyBookInfo buyBookInfo){
            AccountManager.getInstance().updateBuyBookInfo(buyBookInfo);
        }

        @Override
        public void updateCatalogListToPaid(String bookId, String chapterList,
                                            List<String> orderIds) {
            BookCatalogDataHelper.getInstance().updateCatalogListToPaid(chapterList, "", bookId,
                    orderIds);
        }

        @Override
        public void updateCatalogToPaid(String bookId, String orderId, String batchId) {
            BookCatalogDataHelper.getInstance().updateCatalogToPaid(orderId, "", bookId, batchId);
        }

        @Override
        public void updateCatalogAllToPaid(String bookId, String orderId, String userId) {
            BookCatalogDataHelper.getInstance().updateCatalogAllToPaid(bookId, orderId, userId);
        }

        @Override
        public void updateChapterCatalog(final String mBookId, boolean updateChapterPriceOnly){
            // Uses the signed-in user's id, since no user id is passed in, and hands the
            // price-only flag through unchanged.
            CatalogManager.preloadCatalog(mBookId, null, AccountUtils.getUserId(), 9, updateChapterPriceOnly);
        }

        @Override
        public void updateUserSpecifiedFieldInDB(String douTicketBalance,String beanBalance,String allBalance){
            // Writes the three balances onto the cached user info and saves it, so later
            // getUserInfo reads see the new values.
            final UserInfo userInfo = AccountManager.getInstance().getUserInfo();
            userInfo.setDouTicketNum(douTicketBalance);
            userInfo.setBeanTotal(beanBalance);
            userInfo.setBalance(allBalance);
            AccountManager.getInstance().saveUserInfo(userInfo);
        }

        @Override
        public void setAutoBuyState(String mBookId,String photoCheckString){
            BookSourceUtils.setAutoBuyState(mBookId, AccountUtils.getUserId());
        }

        @Override
        public void updateBuyStatus(String mBookId,String chapterId,String userId,List<String> mAutoIds){
            BookBuyStatusHelper.updateBuyStatus(mBookId, chapterId, userId, mAutoIds);
        }

        @Override
        public void updateBookInfoDataDB(String bookId,int state){
            BookInfoProvider.getInstance().updateAutoBuyUIBookState(bookId, null, AccountUtils.getUserId(), state);
        }

        @Override
        public void getBookInfoDataFromDB(String bookId,final PaymentEventAdapter eventListener){
            // When the book has no stored info, eventListener is never called.
            final BookInfoBean bookInfodata = BookInfoProvider.getInstance().getBookInfoBean(null, bookId, AccountUtils.getUserId());
            if (bookInfodata != null) {
                final BookInfo2 bookInfo = new BookInfo2();
                bookInfo.setBuyCheckboxSelectState(bookInfodata.getBuyCheckboxSelectState());
                eventListener.onMonthlyPayChannel(bookInfo);
            }
        }

        @Override
        public void saveOrUpdateBookInfo(String bookId,String userId){
            // Only an existing book record is marked with monthly payment flag "1"; a missing one
            // is not created here.
            final BookInfoBean bookInfoBean = BookInfoProvider.getInstance().getBookInfoBean("", bookId, userId);
            if (bookInfoBean != null) {
                bookInfoBean.setMonthlyPaymentFlag("1");
                BookInfoProvider.getInstance().saveOrUpdateBookInfo(bookInfoBean);
            }
        }

        @Override
        public void setDouTicketAdded(boolean isDouTicketAdded){
            AppSettings.setDouTicketAdded(true);
        }

        @Override
        public void setBookTicketRefreshFlag(boolean toRefresh){
            MiguBookTicketBalanceManager.getInstance().setBookTicketRefreshFlag(toRefresh);
        }

        @Override
        public long getLastBuyTime(String bookId, String userId){
            final BookInfo bookInfo = BookInfoProvider.getInstance().getBookInfo("", bookId, userId);
            // Without a stored book record the superclass default is returned instead of a stored
            // time.
            if (bookInfo != null) {
                return bookInfo.getLastBuyTime();
            } else {
                return super.getLastBuyTime("", "");
            }
        }

        @Override
        public String getExtraDiscount(){
            final String discountStr = AccountManager.getInstance().getUserInfo().getMonthlyPaymentState();
            // The stored extra discount is used only when the monthly payment state is "2" and the
            // discount is non-empty; in every other case the superclass default is returned.
            if (!TextUtils.isEmpty(discountStr) && "2".equals(discountStr)) {
                String extraDiscount = AccountManager.getInstance().getUserInfo().getExtraDiscount();
                if (!TextUtils.isEmpty(extraDiscount)) {
                    return extraDiscount;
                }
            }
            return super.getExtraDiscount();
        }

        @Override
        public void bindAccountManager(boolean silent, final UserSessionAdapter userSessionAdapter){
            // VIP is enabled only once the account binding reports that it has finished.
            MiguAccountManager.getInstance().bindAccount(silent, new MiguAccountManager.FinishCallback() {
                        @Override
                        public void onFinish() {
                            userSessionAdapter.setVipEnabled(true);
                        }
                    });
        }

        @Override
        public String getUrlDealer(String url) {
            return UrlDealer.getUrlDealer(url);
        }

        @Override
        public void addWebLoadStateListener(SqBrowserView sqBrowerView, final WebLoadStateListener webLoadStateListener) {
           // Adapts the payment side's listener to the browser view by forwarding just these three
           // callbacks to it.
           sqBrowerView.addWebLoadStateListener(new SimpleWebLoadStateListener() {
               @Override
               public void shouldOverrideUrlLoading(View view, String url) {
                   webLoadStateListener.shouldOverrideUrlLoading(view, url);
               }

               @Override
               public void onPageFinished(View view, String url) {
                   webLoadStateListener.onPageFinished(view, url);
               }

               @Override
               public void onReceivedError(View view, int errorCode, String description, String failingUrl) {
                   webLoadStateListener.onReceivedError(view, errorCode, description, failingUrl);
               }
           });
        }

        @Override
        public void startDownLoadBatchChapter(Context context, OrderInfo orderInfo,
                boolean isFreeFlag, NetResponse<BuyBookInfo>  netResponse) {
            // Delegates the purchase to PaymentHelper, which reports the outcome through
            // netResponse.
            PaymentHelper.purchaseBook(context, orderInfo, isFreeFlag, netResponse);
        }
    };

    public BatchDownloadView(Context context, PaymentInfo info, PaymentListener pPaymentListener) {
        // Only stores the inputs; the layout, title and batch grid are built later in
        // onCreateView.
        super(context);
        mContext = context;
        paymentInfo = info;
        downloadKey = String.valueOf(System.currentTimeMillis());
        paymentListener = pPaymentListener;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        mView = inflater.inflate(R.layout.batch_download_view, parent, false);
        gridView = (WrapContentGridView) mView.findViewById(R.id.batch_download_gridView);
        // Title and batch list are set up only when PaymentInfo carries chapter batch bargain
        // info; otherwise the inflated layout is returned without them.
        setupTitle();
        setupBatchList();

        return mView;
    }

    @Override
    protected void onShow() {
        // Registration here is paired with onHide, so progress reports reach the dialog only while
        // it is showing.
        DownloadBookManager.getInstance().addDownloadListener(this);
        ReadDownloadManager.getInstance().registerListener(this);
        StatisticsAgent.onEvent("MainActivity", "batch_s_suc");
    }

    public PaymentInfo getPaymentInfo() {
        return paymentInfo;
    }

    @Override
    protected void onHide() {
        // Unregistering in step with onShow keeps progress callbacks from reaching the hidden
        // dialog.
        DownloadBookManager.getInstance().removeDownloadListener(this);
        ReadDownloadManager.getInstance().unregisterListener(this);
    }

    private void setupTitle() {
        if (paymentInfo == null || paymentInfo.getChapterBatchBarginInfo() == null) {
            return;
        }
        setTitleMode(1);
        this.setDialogTitle(mContext.getString(R.string.batch_download_title_text));
    }

    private void setupBatchList() {
        if (paymentInfo == null || paymentInfo.getChapterBatchBarginInfo() == null) {
            return;
        }
        // A new manager is built on every setup, and registerDownloadCallback must run after it
        // because it hooks this particular manager.
        batchManager = new ChapterBatchManager(mContext, paymentInfo);
        registerDownloadCallback();
        if (batchList != null) {
            batchList.clear();
        }
        batchList = batchManager.getChapterBatchList();
        if (batchList != null && !batchList.isEmpty()) {
            // The click listener reads batch types from this copy, taken before batchList is
            // handed to the adapter.
            final List<WrapChapterBatchBarginInfo.ChapterBatch> originalBatches = new ArrayList<WrapChapterBatchBarginInfo.ChapterBatch>();
            originalBatches.addAll(batchList);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final WrapChapterBatchBarginInfo.ChapterBatch bdt = (WrapChapterBatchBarginInfo.ChapterBatch) adapter.
                            getItem(position);
                    batchManager.setSelectedPosition(position);
                    WrapChapterBatchBarginInfo.ChapterBatch cb = originalBatches.get(position);
                    // Type 3 logs the "all" event and type 2 logs an event named after the chapter
                    // count, so a batch of 50 chapters logs "batch_c_num_50"; other types log
                    // nothing.
                    if (3 == cb.getType()) {
                        StatisticsAgent.onEvent("MainActivity", "batch_c_num_all");
                    } else if (2 == cb.getType()) {
                        StatisticsAgent.onEvent("MainActivity", "batch_c_num_" +
                                cb.getChapterCount());
                    }

                }
            });

            // 查询数据库，给列表设置下载状态
            for (WrapChapterBatchBarginInfo.ChapterBatch batch : batchList) {
                // Maps the batch type to the stored download type: type 4 gives 3, type 1 gives 1
                // and builds the free key, and any other type gives 0 and is first marked -2.
                int downLoadType = 0;
                switch (batch.getType()) {
                    case 4:
                        downLoadType = 3;
                        break;
                    case 1:
                        freeDownloadKey = DownloadKeyUtils.buildKey(paymentInfo.getChapterBatchBarginInfo().getBookId(), "free");
                        downLoadType = 1;
                        break;
                    default:
                        downLoadType = 0;
                        batch.setDownLoadState(-2);
                        break;
                }

                // For comics only type 1 batches read a state from ComicsDownloadUtil; every other
                // batch gets ReaderCache's conversion of a null state.
                if(null != paymentInfo.getOrderInfo() && paymentInfo.getOrderInfo().isComics()) {
                    DownloadState.State state = null;
                    if(1 == batch.getType()) {
                        state = ComicsDownloadUtil.getChapterDownloadState(
                                "3",
                                paymentInfo.getOrderInfo().getUserId(),
                                paymentInfo.getOrderInfo().getBookId());
                    }
                    batch.setDownLoadState(ReaderCache.convertState(state));
                }else {
                    // Looks up state by user, book, download type and freeDownloadKey; for batches
                    // listed before the first type 1 batch that key is still empty.
                    final DownloadInfo downloadInfo = DownloadInfoDao.getInstance().getDownloadInfo(AccountUtils
                                    .getUserId(),
                            paymentInfo.getChapterBatchBarginInfo().getBookId(), downLoadType, freeDownloadKey);
                    if (downloadInfo != null) {
                        batch.setDownLoadState(downloadInfo.getDownloadStatus());
                        batch.setDownLoadpercent(downloadInfo.getDownloadPercent());
                    } else {
                        // Without a stored record the batch gets -2, the same value set above for
                        // types other than 1 and 4.
                        batch.setDownLoadState(-2);
                    }
                }
            }

            // Colour 0 is fully transparent, so tapping a grid cell shows no selector highlight.
            gridView.setSelector(new ColorDrawable(0));
            adapter = new ChapterBatchDownloadAdapter(mContext, gridView, paymentInfo.getChapterBatchBarginInfo().getBookId(),
                    batchList, paymentInfo.getPaymentBookType());
            // Gives the adapter this dialog's own key, the same one used to match type 4 progress.
            adapter.setDownloadType(downloadKey);
            gridView.setAdapter(adapter);
        }
    }

    private void registerDownloadCallback() {
        batchManager.setBatchDownloadListener(new BatchDownloadListener() {
            @Override
            public void onDownloadClick(int buyChapterType) {
                // isClickValid drops rapid repeated taps so a download is not started twice.
                if(!ViewUtils.isClickValid()){
                    return;
                }

                // While hint 7 is still due, a confirm dialog is posted to the main handler first;
                // the hint is marked shown and the download starts only when the user confirms.
                if(SettingsManager.getInstance().shouldShowHint(7)){
                    // Copied into a final local so the anonymous Runnable can use it.
                    final int temp = buyChapterType;
                    NorvezaApplication.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            DownloadDialogHelper.showConfirmDialog(mContext, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SettingsManager.getInstance().markHintShown(7);
                                    startBatchDownload(temp);
                                }
                            });
                        }
                    });
                }else{
                    startBatchDownload(buyChapterType);
                }
            }

            @Override
            public void onBuyClick() {
                if(!ViewUtils.isClickValid()){
                    return;
                }

                // The payment type is set to batch buy before PaymentDialog receives paymentInfo.
                paymentInfo.setPaymentType(PaymentType.PAYMENT_BUY_BATCH_TYPE);
                paymentView = new PaymentDialog(mContext, paymentInfo);
                paymentView.setPaymentListener(paymentListener);
                paymentView.setCallExternalListenerImpl(callExternalListener);
                paymentView.showDialog();
                // This dialog closes as the payment dialog opens; paymentView stays referenced so
                // dismissAll can still reach it.
                dismiss();
            }
        });
    }

    private void startBatchDownload(int buyChapterType) {
        // Returns without any feedback when payment or order info is missing.
        if (paymentInfo == null) {
            return;
        }
        OrderInfo orderInfo = paymentInfo.getOrderInfo();
        if (orderInfo == null) {
            return;
        }
        // Comics go through startComicsDownload with the adapter and key; other books go through
        // startDownload with a result callback.
        if(orderInfo.isComics()) {
            batchManager.startComicsDownload(buyChapterType, adapter, downloadKey);
        }else {
            batchManager.startDownload(buyChapterType, downloadKey, new DownloadBookManager.ResultCallback() {
                @Override
                public void onResult(boolean success, String errorMsg) {
                    // On failure the grid is redrawn through the view's queue and the error
                    // message is shown as a toast; success does nothing here.
                    if (!success) {
                        if (adapter != null) {
                            mView.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                        ToastUtils.showToast(errorMsg);
                    }
                }
            });
        }
    }

    @Override
    public void updateDownState(String mUserID, String bookId, int downLoadType, final String downLoadKey,
                                int downLoadState, float downLoadPercent, boolean isOnline) {
        if (AndroidConfig.DEBUG) {
            LogUtils.debug(TAG, "\u6279\u91cf\u4e0b\u8f7d\u5f39\u6846-\u4e0b\u8f7d\u8fdb\u5ea6:" + downLoadPercent + ";downLoadType=" + downLoadType + ";downLoadKey="
                    + downLoadKey + ";state=" + downLoadState);
        }
        final float percent = downLoadPercent;
        final int state = downLoadState;
         Runnable r = new Runnable() {

            @Override
            public void run() {
                if (batchList == null || batchList.isEmpty()) {
                    return;
                }
                int size = batchList.size();
                for (int i = 0; i < size; i++) {
                    WrapChapterBatchBarginInfo.ChapterBatch chapterBatch = batchList.get(i);
                    // An empty key matches no batch, so reports with an unrecognised download type
                    // change nothing.
                    if (!TextUtils.isEmpty(downLoadKey)) {
                        String batchKey = "";
                        // Type 4 batches are keyed with this dialog's downloadKey, and every other
                        // type shares the book's "free" key, so the first such batch in the list
                        // takes the report.
                        if (4 == chapterBatch.getType()) {
                            batchKey = DownloadKeyUtils.buildKey(paymentInfo.getOrderInfo().getBookId(), downloadKey);
                        } else {
                            batchKey = DownloadKeyUtils.buildKey(paymentInfo.getOrderInfo().getBookId(), "free");
                        }
                        if (TextUtils.equals(downLoadKey, batchKey)) {
                            chapterBatch.setDownLoadState(state);
                            chapterBatch.setDownLoadpercent(percent);
                            adapter.refreshItem(downLoadKey);
                            // Stopping at the first match means one report updates at most one
                            // batch.
                            break;
                        }
                    }
                }
            }
        };
        AppContextHolder.getInstance().getMainHandler().post(r);
    }

    public void dismissAll() {
        // Closes this dialog and, if onBuyClick opened one, the payment dialog too.
        this.dismiss();
        if (paymentView != null) {
            paymentView.dismiss();
        }
    }

    @Override
    public void onDownloadStateChanged(final ChapterDownloadTask task) {
        // Builds the key and percent on the async handler; updateDownState then posts the list
        // update to the main handler.
        AppContextHolder.getInstance().getAsyncHandler().post(new Runnable() {
            @Override
            public void run() {
                String key = "";
                String downbookId = task.getBookId();
                final String downloadType = task.getDownloadType();
                // Download type "3" maps to the free key and "4" to this dialog's key; any other
                // type leaves the key empty, which updateDownState ignores.
                if (TextUtils.equals(downloadType, "3")) {
                    key = DownloadKeyUtils.buildKey(downbookId, "free");

                } else if (TextUtils.equals(downloadType, "4")) {
                    key = DownloadKeyUtils.buildKey(downbookId, downloadKey);
                }

                // Scales the task's percent by 100, so a task value of 0.42 is passed on as 42.
                float percent = task.getPercent() * 100;
                int downloadStatus = task.getStatus();
                // Download type 0 and isOnline false are passed because updateDownState matches
                // batches by key alone.
                updateDownState(task.getUserId(), downbookId, 0, key, downloadStatus,
                        percent, false);
            }
        });
    }
}
