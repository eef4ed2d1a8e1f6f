/*
 * Handles paid reading for books from the Migu source: it checks whether a chapter still needs
 * payment, places orders through an order URL, and marks the chapter or the whole book as
 * purchased once the chapter content can be fetched. Purchase checks run as task chains on a
 * TaskManager: a work-thread task fetches the chapter from a URL built from the book's external id
 * and chapter id, then a UI-thread task notifies the pay listener, shows a toast and dismisses the
 * loading dialog. The loading dialog field is shared: showBuyDialog creates it and showRecharge
 * dismisses it, so buyChapter shows it in its first task and closes it in its last.
 */
package com.norveza.y4.source;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.android.bean.buy.BuyChapterInfo;
import com.norveza.android.bean.buy.BuyErrorInfo;
import com.norveza.android.bean.buy.BuyInfo;
import com.norveza.android.net.NetResponse;
import com.norveza.android.net.ApiResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.android.utils.CommonUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsUtils;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.controller.main.R;
import com.norveza.core.bean.BookCatalogBean;
import com.norveza.core.bean.ChapterContentBean;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.model.BookInfo;
import com.norveza.migu.MiguBookTicketBalanceManager;
import com.norveza.migu.MiguConfig;
import com.norveza.migu.download.DownloadMiguBookManager;
import com.norveza.migu.download.DownloadMiguCatalogManager;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PaymentBusinessType;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.bean.PaymentViewData;
import com.norveza.payment.migu.BuyBookLoader;
import com.norveza.payment.migu.MiguRechargeConfig;
import com.norveza.y4.common.utils.BookTypeUtils;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4ChapterInfo;
import com.norveza.y4.pay.ReadPayListener;

import java.util.List;

/**
 * 咪咕付费处理类
 *
 */
public class MiguSourcePayHandler implements ReadBuyHandler {

    private static final String TAG = "MiguSourcePayHandler";
    /**
     * Static, so one value is shared by every instance; it is read through getPayResult.
     */
    static ApiResponse payResult;
    /**
     * Book this handler was built for; its external id builds the chapter URLs in getBuyBookInfo,
     * setPayListener, onBuyChapterResult and buyChapter.
     */
    private Y4BookInfo bookInfo;
    /**
     * Replaced by each showBuyDialog call, so showRecharge can dismiss only the most recently
     * created dialog.
     */
    private LoadingDialog mLoadingDialog;
    /**
     * Created on first use by setPayListener or onBuyChapterResult and reused afterwards, so later
     * task chains go to the same manager.
     */
    private TaskManager mTaskManager;

    public static ApiResponse getPayResult() {
        return payResult;
    }

    public MiguSourcePayHandler(Y4BookInfo b) {
        bookInfo = b;
    }

    @Override
    public NetResponse<BuyBookInfo> getBuyBookInfo(Context context, BuyInfo buyInfo) {
        // Stays null unless buyInfo is non-null and either no payment info exists for the chapter,
        // or a Migu order succeeds and the chapter content then comes back non-empty; callers must
        // handle a null result.
        NetResponse<BuyBookInfo> loadBuyBook = null;
        if(buyInfo!=null){
            String cid = buyInfo.getChapterId();
            String bookId = buyInfo.getBookId();
            String userId = buyInfo.getUserId();
            // The URL uses this handler's external book id, not buyInfo's book id; buyInfo's ids
            // are only copied into the result and used when marking the chapter.
            String url = DownloadMiguBookManager.buildChapterUrl(bookInfo.getBookExternalId(), cid);
            PaymentInfo paymentInfo = DownloadMiguBookManager.getPaymentInfo(url);
            // No payment info for the chapter URL is treated as nothing left to pay: a code-200
            // response carrying the success tip and the caller's ids is returned without placing
            // an order.
            if(paymentInfo==null){
                loadBuyBook = new NetResponse<>();
                loadBuyBook.setMsg(NorvezaApplication.getContext().getResources().getString(R.string.payment_dialog_buy_success_tip));
                BuyBookInfo buyBookInfo = new BuyBookInfo();
                fillBuyBookInfo(buyBookInfo , buyInfo);
                loadBuyBook.setResult(buyBookInfo);
                loadBuyBook.setCode(200);
                return loadBuyBook;
            }

            MiguRechargeConfig miguOrderMessage = paymentInfo.getMiguOrderInfo();
            if(miguOrderMessage!=null){
                boolean isUsed = miguOrderMessage.isEnabled();
                String orderUrl = miguOrderMessage.getTitle();
                // An order is placed only when the recharge config is enabled and its title, used
                // as the order URL, is non-empty; otherwise the method falls through and returns
                // null.
                if (isUsed && !TextUtils.isEmpty(orderUrl)) {
                    //进行咪咕订购
                    NetResponse<BuyBookInfo> buyResult = BuyBookLoader.loadBuyBook(orderUrl);
                    if (200 == buyResult.getCode()) {
                        // Set as soon as the order returns 200, even if the content check below
                        // fails and null is returned.
                        MiguBookTicketBalanceManager.getInstance().setBookTicketRefreshFlag(true);
                        boolean isClose = false;
                        BuyBookInfo buyBookInfo = new BuyBookInfo();
                        fillBuyBookInfo(buyBookInfo , buyInfo);
                        buyResult.setResult(buyBookInfo);

                        // A 200 order response is not enough on its own: the chapter is fetched
                        // again, and only non-empty content counts as bought, which marks the
                        // chapter purchased and returns the order response.
                        ChapterContentBean chapter = DownloadMiguBookManager.getChapterInfo(url);
                        String chapterContent = "";
                        if(chapter!=null){
                            chapterContent = chapter.getChapterContent();
                        }
                        if(!TextUtils.isEmpty(chapterContent)){
                            isClose = true;
                            DownloadMiguCatalogManager.getInstance().markChapterPurchased(bookId, userId , cid);
                        }

                        if(isClose){
                            loadBuyBook = buyResult;
                        }
                    }
                }
            }
        }

        return loadBuyBook;
    }

    @Override
    public List<BookCatalogBean> getAllChapterCatalog(String userId, String bookId, String cid) {
        // The chapter id is ignored; the whole catalog list for the user and book is returned.
        return DownloadMiguCatalogManager.getInstance().getChapterCatalogList(userId ,bookId);
    }

    @Override
    public void batchBuyChapters(String userId, String bookId, String[] chapterNums) {
        DownloadMiguCatalogManager.getInstance().batchBuyChapters(userId, bookId, chapterNums);
    }

    @Override
    public void onDestroy() {
        // Only the catalog listener is released; the task manager and the loading dialog are left
        // as they are.
        DownloadMiguCatalogManager.getInstance().unRegisterCataLogListener();
    }

    @Override
    public void setPayListener(final ReadPayListener.PayListener listener) {
        // The listener is not stored: this starts a check of the current chapter, and if its
        // content can be fetched the whole book is marked purchased and the listener gets the
        // chapter id. A toast follows either way. Nothing runs when the book has no external id.
        final String bookId = bookInfo.getBookID();
        final String userId = bookInfo.getUserID();
        final String externalBookId = bookInfo.getBookExternalId();
        if(!TextUtils.isEmpty(externalBookId)){
            // Read before the tasks run, so the check targets the chapter that is current at call
            // time.
            final String chapterId = bookInfo.getCurChapter().getCid();
            if(mTaskManager==null){
                mTaskManager = new TaskManager("fetch_reader_content", true);
            }
            mTaskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD){
                @Override
                public TaskData onExecute(TaskData jobDataReturn) {
                    String url = DownloadMiguBookManager.buildChapterUrl(externalBookId, chapterId);
                    boolean isBought = false;
                    ChapterContentBean chapter = DownloadMiguBookManager.getChapterInfo(url);
                    String chapterContent = "";
                    if(chapter!=null){
                        chapterContent = chapter.getChapterContent();
                    }
                    if(!TextUtils.isEmpty(chapterContent)){
                        DownloadMiguCatalogManager.getInstance().markBookPurchased(bookId , userId);
                        isBought = true;
                    }
                    // The outcome reaches the UI task as a one-element array holding a Boolean.
                    jobDataReturn.setResults(new Object[]{isBought});
                    return jobDataReturn;
                }
            }).addTask(new Task(Task.RunningStatus.UI_THREAD){
                @Override
                public TaskData onExecute(TaskData jobDataReturn) {
                    Object[] data = jobDataReturn.getResults();
                    boolean isBought = false;
                    // With no results, isBought stays false and the failure toast is shown.
                    if(data!=null && data.length>0){
                        isBought = (Boolean) data[0];
                        if(isBought){
                            listener.onReadPayChapterSuccess(chapterId);
                        }
                    }
                    showPayResult(isBought, NorvezaApplication.getContext());
                    return jobDataReturn;
                }
            }).execute();
        }
    }

    /**
     * 展示支付结果
     */
    private void showPayResult(boolean isSuccess, Context context) {
        // Picks the success or failure toast, then calls showRecharge, which here only dismisses a
        // showing loading dialog.
        if (isSuccess) {
            ToastUtils.showToast(context.getString(R.string.payment_dialog_buy_success_tip));
        } else {
            ToastUtils.showToast(context.getString(R.string.payment_dialog_buy_fail));
        }
        showRecharge(context);
    }

    @Override
    public void onBuyChapterResult(final ReadPayListener.PayListener listener, final BuyChapterInfo buyChapterInfo) {
        // Confirms a chapter purchase by fetching the bought chapter again; non-empty content
        // counts as success, sets the auto-buy state and marks chapters by pay count. A null
        // buyChapterInfo or an empty external id does nothing, not even a toast.
        if(buyChapterInfo!=null){
            final String bookId = bookInfo.getBookID();
            final String userId = bookInfo.getUserID();
            final String externalBookId = bookInfo.getBookExternalId();
            if(!TextUtils.isEmpty(externalBookId)){
                final String chapterId = buyChapterInfo.getCid();
                if(mTaskManager==null){
                    mTaskManager = new TaskManager("fetch_reader_content", true);
                }
                mTaskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD){
                    @Override
                    public TaskData onExecute(TaskData jobDataReturn) {
                        String url = DownloadMiguBookManager.buildChapterUrl(externalBookId, chapterId);
                        boolean isBought = false;
                        ChapterContentBean chapter = DownloadMiguBookManager.getChapterInfo(url);
                        String chapterContent = "";
                        if(chapter!=null){
                            chapterContent = chapter.getChapterContent();
                        }
                        if(!TextUtils.isEmpty(chapterContent)){
                            isBought = true;
                            // 如果存在自动订阅开关，设置订阅状态
                            BookSourceUtils.setAutoBuyState(bookId, userId);
                            // payCount decides the marking: 1 marks this chapter, above 1 updates
                            // a pay count from this chapter's catalog entry, and 0 or less marks
                            // nothing.
                            autoBuyChapters(buyChapterInfo.getPayCount(), bookId, userId, chapterId);
                        }
                        jobDataReturn.setResults(new Object[]{isBought});
                        return jobDataReturn;
                    }
                }).addTask(new Task(Task.RunningStatus.UI_THREAD){
                    @Override
                    public TaskData onExecute(TaskData jobDataReturn) {
                        Object[] data = jobDataReturn.getResults();
                        boolean isBought = false;
                        if(data!=null && data.length>0){
                            isBought = (Boolean) data[0];
                            if(isBought){
                                listener.onReadPayChapterSuccess(chapterId);
                                // 按购买章数统计
                                switch (buyChapterInfo.getPayCount()) {
                                    case 1:
                                        StatisticsUtils.onEvent("ReadActivity", "onec");
                                        break;
                                    case 10:
                                        StatisticsUtils.onEvent("ReadActivity", "tenc");
                                        break;
                                    case 20:
                                        StatisticsUtils.onEvent("ReadActivity", "twenc");
                                        break;
                                    case 30:
                                        StatisticsUtils.onEvent("ReadActivity", "thirtyc");
                                        break;
                                    case 50:
                                        StatisticsUtils.onEvent("ReadActivity", "fiftyc");
                                        break;
                                }

                            }
                        }
                        showPayResult(isBought, NorvezaApplication.getContext());
                        return jobDataReturn;
                    }
                }).execute();
            }
        }
    }

    @Override
    public void buyChapter(final Y4BookInfo bookInfo, final Y4ChapterInfo chapterInfo,
                           final boolean isMirror,final PayResultCallback callback, final Activity activity) {
        // Without a network only a toast is shown; with a network but a false Migu availability
        // check or a null bookInfo, nothing happens at all.
        if(BookTypeUtils.isNetworkConnected(activity)){
            // 网络连接正常
            if(MiguConfig.checkBookAvailable(true) && bookInfo!=null){
                // A fresh TaskManager per call, separate from mTaskManager; its tasks run UI,
                // work, UI in that order, so the dialog shows before the request and is dismissed
                // after it.
                TaskManager taskManager = new TaskManager(CommonUtils.buildTaskName("requestPayMentInfo"));
                taskManager.addTask(new Task(Task.RunningStatus.UI_THREAD){
                    @Override
                    public TaskData onExecute(TaskData jobDataReturn) {
                        // 显示正在发起订购loading
                        showBuyDialog(activity.getString(R.string.loading_order_message) , activity);
                        return jobDataReturn;
                    }
                }).addTask(new Task(Task.RunningStatus.WORK_THREAD){
                    @Override
                    public TaskData onExecute(TaskData taskData) {
                        // 获取ChapterBean
                        ApiResponse load_result = DownloadMiguBookManager.loadChapterByUrl(
                                DownloadMiguBookManager.buildChapterUrl(MiguSourcePayHandler.this.bookInfo.getBookExternalId(),chapterInfo.getCid()));
                        // A null load result leaves no results, so the last task skips to
                        // dismissing the dialog without a toast.
                        if(load_result!=null){
                            taskData.setResults(new Object[]{load_result});
                        }
                        return taskData;
                    }
                }).addTask(new Task(Task.RunningStatus.UI_THREAD){
                    @Override
                    public TaskData onExecute(TaskData taskData) {
                        Object[] data = taskData.getResults();
                        if(data!=null && data.length>0){
                            // The keyed response holds the chapter content under chapterBean and
                            // the payment info under migu_ordermessage; either may be null.
                            ApiResponse load_result = (ApiResponse) taskData.getResults()[0];
                            ChapterContentBean chapterBean = (ChapterContentBean) load_result.get("chapterBean");
                            // 获取PaymentInfo对象，并进行其它必要字段的填充
                            PaymentInfo orderMessage = (PaymentInfo) load_result.get("migu_ordermessage");
                            // Returned payment info means the chapter still needs paying, so it
                            // goes to the callback to start payment; no payment info but a chapter
                            // bean is treated as already paid.
                            PaymentInfo paymentInfo = fillPaymentInfo(bookInfo, chapterInfo, isMirror, orderMessage);
                            if (paymentInfo != null) {
                                callback.onPaymentResult(paymentInfo);
                            }else if(chapterBean!=null){
                                // 已经支付过
                                ToastUtils.showToast(activity.getString(R.string.have_paid_chapter));
                                if(!TextUtils.isEmpty(chapterBean.getChapterContent())){//正文内容返回了
                                    // 修改数据库，刷新目录
                                    String userID = bookInfo.getUserID();
                                    String bookID = bookInfo.getBookID();
                                    // The local book record decides what to mark: pay mode 1 marks
                                    // the whole book, any other mode marks only this chapter, and
                                    // no record marks nothing.
                                    BookInfo bookInfo = BookInfoProvider.getInstance().getBookInfo("", bookID, userID);
                                    if(bookInfo!=null){
                                        if(bookInfo.getBookPayMode()==1){//全本购买
                                            DownloadMiguCatalogManager.getInstance().markBookPurchased(bookID, userID);
                                        }else{
                                            // 修改数据库，刷新目录
                                            DownloadMiguCatalogManager.getInstance().markChapterPurchased(bookID, userID , chapterInfo.getCid());
                                        }
                                    }


                                    // Called with the chapter id whenever content came back, even
                                    // when no local book record was found.
                                    callback.onPayMessage(chapterInfo.getCid());
                                }else{
                                    ToastUtils.showToast(activity.getString(R.string.hava_failed_load_payinfo));// 请求PayInfo出错
                                    LogUtils.debug(TAG, "\u70b9\u51fb\u8d2d\u4e70\u65f6\uff0c\u5df2\u7ecf\u4e70\u8fc7\uff0c\u672a\u8fd4\u56de\u6b63\u6587\u5185\u5bb9");
                                }
                            }
                        }

                        // Reached on every path, including when no results came back, so the
                        // dialog from the first task is closed whatever the outcome.
                        showRecharge(activity);
                        return taskData;
                    }
                }).execute();
            }
        }else{
            // 网络未连接
            ToastUtils.showToast(activity.getString(R.string.net_error_text));
        }

    }

    @Override
    public void showBuyDialog(String msg, Activity activity) {
        // Replaces any earlier dialog reference without dismissing it; it is non-cancelable, so
        // the user waits for the order request.
        mLoadingDialog = new LoadingDialog(activity);
        mLoadingDialog.setLoadingCancelable(false);
        mLoadingDialog.showLoading(msg);
    }

    @Override
    public void showRecharge(Context context) {
        // Only dismisses the loading dialog; no recharge screen is opened here.
        if(mLoadingDialog!=null&&mLoadingDialog.isShowing()){
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onBuyBookResult(ReadPayListener.PayListener listener, BuyErrorInfo buyErrorInfo) {

    }

    /**
     * 填充paymentInfo的一些字段（原有paymentInfo中，没有来自于paymentInfo以外的参数）
     */
    private PaymentInfo fillPaymentInfo(Y4BookInfo bookInfo, Y4ChapterInfo cInfo, boolean isDay, PaymentInfo paymentInfo) {
        // Mutates and returns the given payment info, or returns null when the book, chapter or
        // payment info is missing. It attaches view data set from isDay and completes the order
        // info; for example, a local record with pay mode 1 becomes a whole-book purchase priced
        // at the record's book price, and any other mode becomes a single purchase.
        if (bookInfo != null && cInfo != null) {
            if (paymentInfo == null) {
                return null;
            } else {
                PaymentViewData viewData = new PaymentViewData();
                viewData.setIsVertical(isDay);
                paymentInfo.setPaymentViewData(viewData);
                OrderInfo orderInfo = paymentInfo.getOrderInfo();
                if (orderInfo != null) {
                    // The chapter name becomes the order detail only when the response left it
                    // empty.
                    if(TextUtils.isEmpty(orderInfo.getOrderDetail())){
                        orderInfo.setOrderDetail(cInfo.getName());
                    }
                    orderInfo.setBookId(bookInfo.getBookID());
                    orderInfo.setBookName(bookInfo.getBookName());
                    orderInfo.setChapterId(cInfo.getCid());
                    // Pay mode, business type and price come from the local book record; without
                    // one, the order keeps whatever values the response carried.
                    BookInfo myBookInfo = BookInfoProvider.getInstance().getBookInfo("", bookInfo.getBookID(), bookInfo.getUserID());
                    if(myBookInfo!=null){
                        orderInfo.setPayMode(myBookInfo.getBookPayMode());
                        orderInfo.setPaymentBusinessType((1 == myBookInfo.getBookPayMode())
                                ? PaymentBusinessType.PAYMENT_BUSINESS_BUY_BOOK
                                : PaymentBusinessType.PAYMENT_BUSINESS_BUY_SINGLE_BOOK); // 书籍购买，或单章购买
                        orderInfo.setPrice(String.valueOf(myBookInfo.getBookPrice()));
                    }
                }
            }
        } else {
            LogUtils.debug(TAG, "bookInfo\u6216\u8005cInfo \u5bf9\u8c61\u4e3a\u7a7a");
            return null;
        }

        return paymentInfo;
    }

    /**
     * 按购买章数标记已购章节
     */
    private void autoBuyChapters(int payCount, String bookId, String userName, String chapterId) {
        // A payCount of 1 marks just the reading chapter. For example, a payCount of 10 looks up
        // this chapter's catalog entry and passes its oid and 10 to updateChapterPayCount,
        // skipping a missing entry or a negative oid.
        if (payCount == 1) {
            // 单章购买，使用读书页面的章节id标记
            DownloadMiguCatalogManager.getInstance().markChapterPurchased(bookId, userName , chapterId);
        } else if (payCount > 1) {
            // 批量购买
            BookCatalogBean catalog = DownloadMiguCatalogManager.getInstance().getChapterCatalog(userName, bookId, chapterId);
            if (catalog != null) {
                int oid = catalog.getOId();
                if (oid >= 0) {
                    DownloadMiguCatalogManager.getInstance().updateChapterPayCount(bookId, userName, oid, payCount);
                }
            }
        }

    }

    /**
     * Copies the user, book and chapter ids from the request into the result; does nothing if
     * either argument is null.
     */
    private void fillBuyBookInfo(BuyBookInfo buyBookInfo,BuyInfo buyInfo){
        if(buyBookInfo!=null && buyInfo!=null){
            buyBookInfo.setUserId(buyInfo.getUserId());
            buyBookInfo.setBookId(buyInfo.getBookId());
            BuyChapterInfo buyChapterInfo = new BuyChapterInfo();
            buyChapterInfo.setCid(buyInfo.getChapterId());
            buyBookInfo.setChapterInfo(buyChapterInfo);
        }
    }

}
