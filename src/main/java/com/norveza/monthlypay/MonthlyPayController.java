/*
 * Runs the monthly subscription purchase flow for a host Activity. startPay checks the network,
 * then restart loads the subscription price data on a background task and posts the result back to
 * the main thread. With valid data it either shows a dialog for a book outside the subscription
 * (or a patch book), or calls onStart, which picks a plan item and opens the payment view. The
 * payment view reports back through the PaymentListener callbacks onSuccess, onFail, onCancel and
 * isDialogShowing. Those callbacks update stored account data, may show a follow-up dialog and
 * post a MonthlyPayEvent. monthlyPayInfo, monthlyPayPayInfo and the reused dialog stay on this
 * instance between these steps.
 */
package com.norveza.monthlypay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.norveza.account.OnLoginResultListener;
import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.account.manager.login.LoginParams;
import com.norveza.activity.bookshelf.action.BookshelfEnterAction;
import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.android.utils.StringUtil;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.MyTask;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.browser.jsapi.SqWebJsApiBase;
import com.norveza.common.utils.StringUtils;
import com.norveza.controller.main.R;
import com.norveza.database.model.UserInfo;
import com.norveza.model.bean.gson.AccountMonthlyInfo;
import com.norveza.model.bean.gson.AccountSupperInfo;
import com.norveza.model.download.CatalogManager;
import com.norveza.model.MonthlyPayPatchModel;
import com.norveza.payment.bean.BookInfo2;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.listener.CallExternalListenerImpl;
import com.norveza.payment.listener.UserSessionAdapter;
import com.norveza.payment.listener.PaymentListener;
import com.norveza.payment.monthly.MonthlyPayPayBean;
import com.norveza.payment.monthly.MonthlyPayPatch;
import com.norveza.payment.monthly.MonthlyPayPatchDialog;
import com.norveza.payment.monthly.MonthlyPayEvent;
import com.norveza.payment.monthly.MonthlyPayView;
import com.norveza.payment.monthly.MonthlyNotInMonthlyDialog;
import com.norveza.payment.view.PaymentDialog;
import com.norveza.recharge.report.ReportManager;
import com.norveza.android.utils.event.EventBus;

import java.util.HashMap;

/**
 * 包月支付代理
 */

public class MonthlyPayController extends PaymentListener {
    /**
     * Created lazily and then reused by both showMonthlyPayDialog and showPatchPayDialog, so
     * whichever runs first fixes its month type and discount.
     */
    private MonthlyNotInMonthlyDialog monthlyPayDialog;
    private BookInfo2 bookInfo;
    /**
     * Passed unchanged to getMonthlyPaymentInfo and MonthlyPayView.
     */
    private boolean isBookPay = true;
    private int payScene = MonthlyPayUtil.SCENE_DEFAULT;    // 支付场景
    private static final int DEFAULT_INDEX = 0;
    private Activity mActivity;
    private LoadingDialog mProcessLoading;         //进入前等待框
    /**
     * When a failed load carries this state and a message, the user is sent to log in and the load
     * restarts on success.
     */
    private static final int STATE_NEED_LOGIN = 304;
    //弹出过包月弹框
    private boolean hasShownPayDialog = false;
    //是否开通包月
    private boolean isMonthlyOpened = true;
    /**
     * Compared with the stored monthly payment state in the constructor to set isMonthlyOpened.
     */
    private final String OPEN_STATE = "1";
    private final String RENEW_STATE = "2";
    private boolean isVerticalLayout;
    /**
     * Routes the payment dialogs' requests back into the app: page navigation, login, report
     * logging, catalog preload and updates to the stored user record.
     */
    private CallExternalListenerImpl mCallExternalListenerImpl = new CallExternalListenerImpl() {
        @Override
        public void openActivity(Context context, int type, String title, String url) {
            // Only type 1008 opens a page; any other type does nothing.
            switch (type) {
                case 1008://包月特权说明页
                    MonthlyPrivilegeActivity.start((Activity) context, title, url, false, "0", "",false);
                    break;
            }
        }

        @Override
        public void getUserMessage(final UserSessionAdapter userMessageListener) {
            // Fills the adapter from the stored account before its logged-in flag and success code
            // are read.
            final UserInfo userInfo = AccountManager.getInstance().getUserInfo();
            userMessageListener.setUserId(userInfo.getUserId());
            userMessageListener.setUserName(userInfo.getBalance());
            // Success codes 201 and 200 start a login that finishes on result, and 200 also forces
            // it. Code 203 starts a login with request code 201 and sets VIP enabled only when
            // resultCode is 0. Any other code, or a logged-out adapter, does nothing.
            if (userMessageListener.isLoggedIn()) {
                if (201 == userMessageListener.getSuccessCode()) {
                    final LoginParams loginParams = new LoginParams.LoginRequestBuilder().setRequestCode(201).setFinishOnResult(true).build();
                    AccountManager.getInstance().login(mActivity, loginParams, null, -1);
                } else if (200 == userMessageListener.getSuccessCode()) {
                    final LoginParams loginParams = new LoginParams.LoginRequestBuilder().setRequestCode(200).setForceLogin(true).setFinishOnResult(true).build();
                    AccountManager.getInstance().login(mActivity, loginParams, null, -1);
                } else if (203 == userMessageListener.getSuccessCode()) {
                    final LoginParams loginParams = new LoginParams.LoginRequestBuilder().setRequestCode(201).build();
                    AccountManager.getInstance().login(mActivity, loginParams, new OnLoginResultListener() {
                        @Override
                        public void onResult(int resultCode) {
                            userMessageListener.setVipEnabled(resultCode == 0);
                        }

                    }, -1);
                }
            }
        }

        @Override
        public void clearEnterActionId() {
            BookshelfEnterAction.clearEnterActionId();
        }

        @Override
        public void recordStatus(HashMap<String, String> attrs, int eventId) {
            ReportManager.report(attrs, eventId);
        }

        @Override
        public PaymentInfo getMonthlyPaymentInfo(String bookId, boolean isBookPay, MonthlyPayPatch.MonthlyInfoCallback monthlyPayInfo, MonthlyPayPatch.MonthlyItem selectItem) {
            return MonthlyPayUtil.getMonthlyPaymentInfo(bookId, isBookPay, monthlyPayInfo, selectItem);
        }

        @Override
        public String getEnterActionId() {
            return BookshelfEnterAction.getEnterActionId();
        }

        @Override
        public void updateChapterCatalog(String bookId, boolean isBookPay) {
            CatalogManager.preloadCatalog(bookId, null, AccountUtils.getUserId(), 9, isBookPay);
        }

        @Override
        public void gotoMonthlyPayChannel(Context context, BookInfo2 book) {
            // With a book, opens a similar-books page built from its author and name; with null,
            // opens the monthly area page instead.
            if (book != null) {
                MonthlyPayUtil.openSimilarBook(context, book);
            } else {
                MonthlyPayUtil.openMonthlyArea(context);
            }
        }

        @Override
        public boolean isMonthlyPaySuccessDialogShowGotoBtn(int payScene) {
            return MonthlyPayUtil.isMonthlyPaySuccessDialogShowGotoBtn(payScene);
        }

        @Override
        public void updateUserSpecifiedFieldInDB(String douTicketNum, String beanTotal, String balance) {
            // Overwrites only these three fields on the stored user record and saves it back.
            UserInfo accountInfo = AccountManager.getInstance().getUserInfo();
            accountInfo.setDouTicketNum(douTicketNum);
            accountInfo.setBeanTotal(beanTotal);
            accountInfo.setBalance(balance);
            AccountManager.getInstance().saveUserInfo(accountInfo);
        }
    };

    //获取包月价格的回调
    private MonthlyPayPatch.MonthlyInfoCallback monthlyPayInfo = null;
    /**
     * Set only in handlePaySuccess; once set, it takes precedence over monthlyPayInfo in
     * sendPayResultEvent and drives showPatchPayDialog.
     */
    private MonthlyPayPayBean.MonthlyPayPayInfo monthlyPayPayInfo = null;//支付包月支付结果中的数据

    /**
     * bookInfo2 may be null, as the privilege page passes it; every later use then falls back to
     * an empty book id.
     */
    public MonthlyPayController(Activity activity, BookInfo2 bookInfo2, boolean isBookPay, int payScene, boolean isVerticalLayout) {
        this.bookInfo = bookInfo2;
        mActivity = activity;
        this.isBookPay = isBookPay;
        this.payScene = payScene;
        this.isVerticalLayout = isVerticalLayout;
        //判断用户
        UserInfo userInfo = AccountManager.getInstance().getUserInfo();
        // True only when the stored monthly state is exactly "1"; it selects which statistics
        // event names are logged for display and success.
        isMonthlyOpened = OPEN_STATE.equals(userInfo.getMonthlyPaymentState());
    }

    /**
     * Without a network, only a toast is shown and nothing is loaded.
     */
    public void startPay() {
        //无网络
        if (!NetworkUtils.isNetworkConnected(mActivity)) {
            ToastUtils.showToast(mActivity.getString(com.norveza.controller.main.R.string.network_error_text));
            return;
        } else {
           restart();
        }
    }

    /**
     * Also re-entered after a successful login when the server answered STATE_NEED_LOGIN, so the
     * whole load and dialog choice run again.
     */
    private void restart() {
        // 先获取包月价格
        showLoadingDialog(mActivity.getString(R.string.hint_waiting));
        MyTask.runInBackground(new Runnable() {
            @Override
            public void run() {
                // 加载包月数据
                MonthlyPayPatchModel patchModel = new MonthlyPayPatchModel();
                // Runs off the main thread; an empty book id is sent when no book was given.
                final MonthlyPayPatch patch = patchModel.loadMonthlyPayPatch(bookInfo != null ? bookInfo.getBookId() : "");
                // Result handling is posted to the main thread because it creates dialogs and
                // toasts.
                NorvezaApplication.getApplicationHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingDialog();
                        // The loading dialog is dismissed first, then the flow stops if the
                        // Activity is gone, so no dialog is attached to a finishing window.
                        if (mActivity == null || mActivity.isFinishing()) {
                            return;
                        }
                        // Valid means state 200 with non-null data. monthlyPayInfo is set only
                        // here, and onStart returns early without it.
                        if (MonthlyPayUtil.isPatchValid( patch)) {
                            monthlyPayInfo = patch.data;
                            boolean isShow = showMonthlyPayDialog();
                            // When no book-specific dialog was shown, the payment view opens
                            // directly.
                            if (!isShow) {
                                onStart();
                            }
                        } else {
                            // An invalid result with a server message shows that message; a null
                            // result or an empty message shows a generic network error.
                            if (patch != null && !TextUtils.isEmpty(patch.message)) {
                                ToastUtils.showToast(patch.message);
                                if (patch.state == STATE_NEED_LOGIN) {
                                    //如果需要登陆立马登陆
                                    final LoginParams loginParams = new LoginParams.LoginRequestBuilder().setRequestCode(201).build();
                                    AccountManager.getInstance().login(mActivity, loginParams, new OnLoginResultListener() {
                                        @Override
                                        public void onResult(int resultCode) {
                                            if (resultCode == 0) {
                                                //登陆成功后重新来一遍
                                                restart();
                                            }
                                        }
                                    }, -1);
                                }
                            } else {
                                ToastUtils.showToast(mActivity.getString(com.norveza.controller.main.R.string.net_error_text));
                            }
                        }

                    }
                });
            }
        }, true);
    }

    /**
     * The dialog is built once, made non-dismissible, and shown only while the Activity is alive.
     */
    private void showLoadingDialog(String msg) {
        if (mActivity != null && !mActivity.isFinishing()) {
            if (mProcessLoading == null) {
                mProcessLoading = new LoadingDialog(mActivity);
                mProcessLoading.setDismissible(false);
            }
            mProcessLoading.showMessage(msg);
        }
    }

    private void hideLoadingDialog() {
        if (mProcessLoading != null) {
            mProcessLoading.dismiss();
            // Nulled so the next showLoadingDialog builds a fresh instance.
            mProcessLoading = null;
        }
    }

    /**
     * 判断弹出哪种弹窗及弹窗生成
     */
    private boolean showMonthlyPayDialog() {
        // Shows the dialog only when book info exists and the book is either not a monthly book or
        // a patch book. Month type is 2 for a patch book, otherwise 1. Example: isMonthlyBook true
        // and isPatchBook false returns false, and restart then calls onStart.
        boolean isShow = true;
        //当前图书未参加包月，或是补差图书
        if (monthlyPayInfo.getBookInfo() != null && (!monthlyPayInfo.getBookInfo().isMonthlyBook() || monthlyPayInfo.getBookInfo().isPatchBook())) {
            if (monthlyPayDialog == null) {
                int monthType = -1;
                if (monthlyPayInfo.getBookInfo().isPatchBook()) {
                    monthType = 2;
                } else {
                    monthType = 1;
                }
                monthlyPayDialog = new MonthlyNotInMonthlyDialog(mActivity, bookInfo, monthlyPayInfo.getExtraDiscount(),this, mCallExternalListenerImpl, monthType);
            }
            monthlyPayDialog.show(true);
            // Remembered so that showPatchPayDialog will not show the dialog a second time after
            // payment.
            hasShownPayDialog = true;
        } else {
            isShow = false;
        }
        return isShow;
    }

    /**
     * 是否添加补充补差弹框
     */
    private boolean showPatchPayDialog() {
        // Runs after the payment view closes. It shows the not-in-monthly dialog (type 1, discount
        // parsed from the pay result) only when the paid result's book is not a monthly book,
        // monthly info is present and no dialog was shown earlier on this instance.
        boolean isShowPatchDialog = true;
        //首先判断补差弹框是否需要弹出
        if (monthlyPayPayInfo != null && monthlyPayPayInfo.bookInfo != null) {
            if (monthlyPayPayInfo.bookInfo.isMonthlyBook) {
                //当前图书已经参与到了包月中，无须补差
                isShowPatchDialog = false;
            } else if (monthlyPayPayInfo.monthlyInfo != null && !hasShownPayDialog) {
                MonthlyPayPayBean.MonthlyInfo info = monthlyPayPayInfo.monthlyInfo;
                if (monthlyPayDialog == null) {
                    monthlyPayDialog = new MonthlyNotInMonthlyDialog(mActivity, this.bookInfo, StringUtils.parseNumber(info.extraDiscount),this, mCallExternalListenerImpl, 1);
                }
                monthlyPayDialog.show(false);
            } else {
                isShowPatchDialog = false;//返回值不再使用
            }
        } else {
            isShowPatchDialog = false;
        }

        return isShowPatchDialog;
    }

    /**
     * 发送支付结果
     *
     * @param isSuccess 是否支付成功的标示，true 成功  false 失败
     */
    public void sendPayResultEvent(boolean isSuccess) {
        // 0 means the book is in the subscription, 1 means it is not, and 2 means there is no book
        // id or no book info. The pay result is checked before the loaded price data.
        int payTye = 0;
        String bookId = this.bookInfo != null ? this.bookInfo.getBookId() : "";
        if (!TextUtils.isEmpty(bookId)) {
            if (monthlyPayPayInfo != null && monthlyPayPayInfo.bookInfo != null) {
                payTye = monthlyPayPayInfo.bookInfo.isMonthlyBook ? 0 : 1;
            } else if (monthlyPayInfo != null && monthlyPayInfo.getBookInfo() != null) {
                if (!monthlyPayInfo.getBookInfo().isMonthlyBook()) {
                    payTye = 1;
                } else {
                    payTye = 0;
                }
            } else {
                payTye = 2;
            }
        } else {
            payTye = 2;
        }
        // Defaults to 1 unless the pay result carries monthly info, whose type is then used.
        int payMonth = 1;
        if (monthlyPayPayInfo != null && monthlyPayPayInfo.monthlyInfo != null) {
            payMonth = monthlyPayPayInfo.monthlyInfo.getType();
        }
        EventBus.post(new MonthlyPayEvent(isSuccess, bookInfo != null ? bookInfo.getBookId() : "", payTye, payMonth));
    }

    /**
     * Only hides the loading dialog if it is still showing; other dialogs are left as they are.
     */
    public void release() {
        if (mProcessLoading != null && mProcessLoading.isShowing()) {
            hideLoadingDialog();
        }
    }
    @Override
    public void onStart() {
        // Without loaded price data, nothing opens.
        if(monthlyPayInfo == null){
            return;
        }
        // 进入包月支付
        MonthlyPayPatch.MonthlyItem selectedItem = null;
        MonthlyPayPatch.MonthlyItem[] monthlyItems = monthlyPayInfo.getMonthlyInfo();
        MonthlyPayPatch.MonthlyBeanItem[] beanItems = monthlyPayInfo.getBeanMonthlyInfo();
        // A plan is chosen only when both the monthly and bean lists are non-empty; otherwise
        // selectedItem stays null and the error toast shows. The starting choice is the monthly
        // item at the server's default index.
        if (monthlyItems != null && monthlyItems.length > 0 && beanItems != null && beanItems.length > 0) {
            selectedItem = monthlyItems[monthlyPayInfo.getMonthlyDefaultIndex()];
            // In SCENE_SUCCESS_GOTO, the web page's monthly type decides: "1" picks the monthly
            // list and "2" the bean list; any other value keeps the default monthly item.
            if (payScene == MonthlyPayUtil.SCENE_SUCCESS_GOTO) {
                if (TextUtils.equals(SqWebJsApiBase.getMonthlyType(), "1")) {
                    //包月
                    selectedItem = monthlyItems[monthlyPayInfo.getMonthlyDefaultIndex()];
                } else if (TextUtils.equals(SqWebJsApiBase.getMonthlyType(), "2")) {
                    //包豆月
                    selectedItem = beanItems[monthlyPayInfo.getBeanDefaultIndex()];
                }
            } else {
                //判断用户
                UserInfo userInfo = AccountManager.getInstance().getUserInfo();
                // Otherwise the account states decide. Super state "2", or super state "3" with a
                // monthly state other than "2", picks the bean item; else monthly state "2" picks
                // the monthly item. Example: super "3" with monthly "2" fails the first test and
                // takes the monthly item.
                if ((TextUtils.equals(userInfo.getSuperMonthlyPaymentState(), "2"))
                        || (TextUtils.equals(userInfo.getSuperMonthlyPaymentState(), "3")
                        && !TextUtils.equals(userInfo.getMonthlyPaymentState(), "2"))) {
                    //包豆月
                    selectedItem = beanItems[monthlyPayInfo.getBeanDefaultIndex()];
                } else if (TextUtils.equals(userInfo.getMonthlyPaymentState(), "2")) {
                    //包月
                    selectedItem = monthlyItems[monthlyPayInfo.getMonthlyDefaultIndex()];
                }
            }
        }

        if (selectedItem != null) {
            // Marked checked before the payment info and the view are built from it.
            selectedItem.setChecked(true);

            // 由于包月支付,默认设置一个bookId为空字符串
            String bookId = bookInfo != null ? bookInfo.getBookId() : "";

            PaymentInfo paymentInfo = MonthlyPayUtil.getMonthlyPaymentInfo(bookId,
                    isBookPay, monthlyPayInfo, selectedItem);

            PaymentDialog payView = new MonthlyPayView(mActivity, paymentInfo, bookId, monthlyPayInfo,
                    isBookPay, this, mCallExternalListenerImpl);
            payView.setVerticalLayout(this.isVerticalLayout);
            payView.setCallExternalListenerImpl(mCallExternalListenerImpl);
            payView.showDialog();

            // The event name depends on isMonthlyOpened as computed at construction.
            StatisticsAgent.onEvent("MonthlyPayDialog", isMonthlyOpened ? "mp_opds_1" : "mp_rpds_2");

        } else {
            ToastUtils.showToast(mActivity.getString(com.norveza.controller.main.R.string.net_error_text));
        }
    }
    @Override
    public void onCancel() {
        // A cancel is posted as a failed result.
        sendPayResultEvent(false);
    }
    /**
     * 是否进行补充补差
     *
     * @param isShowing true. show.
     */
    @Override
    public void isDialogShowing(boolean isShowing) {
        // When the payment view reports it has closed, the patch dialog check runs.
        if (!isShowing) {
            showPatchPayDialog();
        }
    }

    /**
     * A null result is ignored entirely, with no dialog and no event. Otherwise it is stored
     * first, because sendPayResultEvent and later showPatchPayDialog read the field.
     */
    public void handlePaySuccess(MonthlyPayPayBean.MonthlyPayPayInfo monthlyPayPayInfo, Object obj) {

        if (monthlyPayPayInfo != null) {
            this.monthlyPayPayInfo = monthlyPayPayInfo;
            MonthlyPayPatchDialog patchDialog = new MonthlyPayPatchDialog(mActivity, this.monthlyPayPayInfo, this, mCallExternalListenerImpl, payScene);
            patchDialog.show();
            UserInfo userInfo = AccountManager.getInstance().getUserInfo();
            // 更新用户信息表
            MonthlyPayPayBean.MonthlyInfo monthlyInfo = monthlyPayPayInfo.monthlyInfo;
            if (monthlyInfo != null) {
                // Type 2 updates the super-monthly part of the account from the returned user
                // info; the part is left empty if that info is null, and a bad type string parses
                // to 0. Type 1 updates the ordinary monthly part. Any other type leaves account
                // data unchanged.
                if (monthlyInfo.getType() == 2) {
                    AccountSupperInfo mSupperInfo = new AccountSupperInfo();
                    if (monthlyPayPayInfo.userInfo != null) {
                        mSupperInfo.superType = StringUtil.parseInt(monthlyPayPayInfo.userInfo.getMonthlyType(), 0);
                        mSupperInfo.isRemind = monthlyPayPayInfo.userInfo.isRemind();
                        mSupperInfo.expiredTime = monthlyPayPayInfo.userInfo.getExpiredTime();
                        mSupperInfo.superMsg = monthlyPayPayInfo.userInfo.getMonthlyMsg();
                    }
                    AccountManager.getInstance().updateMonthlyInfo(userInfo, null,
                            mSupperInfo, null, null, null, null);
                } else if (monthlyInfo.getType() == 1) {
                    AccountMonthlyInfo mMonthlyInfo = AccountMonthlyInfo.convert(monthlyPayPayInfo.userInfo);
                    AccountManager.getInstance().updateMonthlyInfo(userInfo, mMonthlyInfo, null, null, null, null,null);
                }
            }
            sendPayResultEvent(true);
            // Reads the static flag set by the last getMonthlyPaymentInfo call, and clears the
            // bookshelf enter-action id when that item was selected.
            if (MonthlyPayUtil.isMonthlySelectedFlag()) {
                BookshelfEnterAction.clearEnterActionId();
            }
            //统计日志
            StatisticsAgent.onEvent("MonthlyPayDialog", isMonthlyOpened ? "mp_os_6" : "mp_rs_7");
            StatisticsAgent.onEvent("MonthlyPayDialog", "sm_d_o_s");
        }
    }

    public void handlePayFail(MonthlyPayPayBean.MonthlyPayPayInfo monthlyPayPayInfo) {
        // Prefers the server's prompt message; either way a failed event is posted.
        if (monthlyPayPayInfo != null && !TextUtils.isEmpty(monthlyPayPayInfo.promptMsg)) {
            ToastUtils.showToast(monthlyPayPayInfo.promptMsg);
        } else {
            ToastUtils.showToast(mActivity.getString(R.string.monthlypay_patch_info_fail));
        }
        sendPayResultEvent(false);
    }

    @Override
    public void onSuccess(Object data, Object object) {
        // The payload is cast to MonthlyPayPayInfo, and a null payload passes through as null.
        handlePaySuccess((MonthlyPayPayBean.MonthlyPayPayInfo)data,object);
    }

    @Override
    public void onFail(Object data) {
        handlePayFail((MonthlyPayPayBean.MonthlyPayPayInfo)data);
    }
}
