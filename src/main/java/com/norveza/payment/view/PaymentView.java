/*
 * Builds the body of a payment dialog as a FrameLayout: it inflates a layout that has a title bar,
 * a CommonView for order details, a top slot for batch items or a recharging tip, and a bottom
 * slot for either a PayStatePanel or a RechargeView. bindView must run before anything else, and
 * the payment and external listeners should be set before it, because it hands their current
 * values to CommonView and PayStatePanel. initBottomView then picks the first screen from the
 * PaymentType in the shared PaymentInfo. Later callbacks from CommonView, PayStatePanel,
 * RechargeView and BeanListPresenter change that PaymentInfo and its OrderInfo, recompute prices
 * from the cached userBalance, and swap what the top and bottom slots hold.
 */
package com.norveza.payment.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.android.bean.buy.BuyErrorInfo;
import com.norveza.android.net.NetResponse;
import com.norveza.android.ui.FixedEllipsizeTextView;
import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.android.utils.CommonUtils;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.EventStatistics;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.bean.BookBuyInfo;
import com.norveza.bean.ChapterBatchBeanInfo;
import com.norveza.bean.WrapChapterBatchBarginInfo;
import com.norveza.payment.R;
import com.norveza.payment.batch.BatchItemsView;
import com.norveza.payment.bean.BookInfo2;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PayableResult;
import com.norveza.payment.bean.PaymentBookType;
import com.norveza.payment.bean.PaymentBusinessType;
import com.norveza.payment.bean.PaymentDialogViewType;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.bean.PaymentType;
import com.norveza.payment.bean.PaymentViewData;
import com.norveza.payment.ticket.BeanListPresenter;
import com.norveza.payment.listener.CallExternalListenerImpl;
import com.norveza.payment.listener.UserSessionAdapter;
import com.norveza.payment.listener.BuyResultAdapter;
import com.norveza.payment.listener.PaymentDialogAdapter;
import com.norveza.payment.listener.PaymentListener;
import com.norveza.payment.listener.PaymentFlowAdapter;
import com.norveza.payment.memberprivilege.bean.BatchBenefitsInfo;
import com.norveza.payment.memberprivilege.bean.PrivilegeMatchResultInfo;
import com.norveza.payment.memberprivilege.view.PrivilegeView;
import com.norveza.payment.paydesc.CommonView;
import com.norveza.payment.paystate.PayAutoSetView;
import com.norveza.payment.paystate.PayStatePanel;
import com.norveza.payment.paystate.PayStateCallback;
import com.norveza.payment.recharge.view.RechargeView;
import com.norveza.payment.recharge.view.RechargingTipView;
import com.norveza.payment.model.PaymentCalculator;

import java.util.List;

/**
 * Registers itself as the batch item listener of the BatchItemsView it creates in showBatchView,
 * so a tapped batch comes back to onBatchItemClick.
 */
public class PaymentView extends FrameLayout implements BatchItemsView.BatchItemClickListener {

    private static final String TAG = CommonUtils.buildTag("PaymentView");

    private View mRootView;
    private View titleLayout;
    private FixedEllipsizeTextView titleText;
    private TextView rightText;
    private CommonView commonView;
    private RechargeView rechargeView;
    private PayAutoSetView payAutoSetView;
    private PayStatePanel payStatePanel;
    private LoadingDialog loadingDialog;
    private BatchItemsView batchItemsView;
    private RechargingTipView rechargeBannerView;
    private PaymentListener paymentListener;
    /**
     * Compared with the privilege match result code in handleDouTicketResult; only a code equal to
     * this value can clear the deduction ticket state.
     */
    private final String defaultPayTag = "1";
    /**
     * Written back into BatchBenefitsInfo.isFromDouTicket once a deduction-ticket match has been
     * handled, so the value 1 no longer matches on the next result.
     */
    private int douTicketDefault = -1;

    public Context mContext;
    /**
     * Shared, mutable state for every part of the dialog: methods here change its payment type,
     * order price, bean price, bean list and payable result, and the child views read the same
     * instance.
     */
    protected PaymentInfo paymentInfo;
    // 订购相关外部调用接口（获取用户信息、调用外部方法）
    protected CallExternalListenerImpl callExternalListener;
    /**
     * Starts empty, and an empty value parses as a balance of 0. Each price calculation reads this
     * field right after asking the external listener for user data, so it uses whatever
     * setUserName last stored.
     */
    protected String userBalance = "";
    /**
     * Passed to callExternalListener.getUserMessage; its setUserName stores the string it receives
     * as the current balance, which later code parses with Float.
     */
    protected UserSessionAdapter balanceCallback = new UserSessionAdapter() {
        @Override
        public void setUserName(String userBalance) {
            PaymentView.this.userBalance = userBalance;
        }
    };

    /**
     * Handed to PayStatePanel in bindView; turns buy-flow events into loading dialogs, toasts and
     * calls on paymentListener.
     */
    private BuyResultAdapter dialogListener = new BuyResultAdapter() {
        @Override
        public void onBuyStart() {
            // PAYMENT_MIGU_BOOK_TYPE books with a listener only get onStart and no loading dialog.
            // Other books get a loading message, a special one when the business type is
            // BUY_MONTHLY.
            if (paymentListener != null && paymentInfo != null && PaymentBookType.PAYMENT_MIGU_BOOK_TYPE == paymentInfo.getPaymentBookType()) {
                paymentListener.onStart();
            } else if (paymentInfo.getOrderInfo() != null &&
                    paymentInfo.getOrderInfo().getPaymentBusinessType() == PaymentBusinessType.PAYMENT_BUSINESS_BUY_MONTHLY) {
                showLoadingDialog(mContext.getString(R.string.payment_dialog_buy_monthly_tip));
            } else {
                showLoadingDialog(mContext.getString(R.string.bookcontent_order_loading));
            }
        }

        @Override
        public void onRequestSucceeded(NetResponse<BuyBookInfo> response, Object data) {
            // Only a response that carries a result is reported, as a BookInfo2 of type 2 with its
            // chapter info. showResultMessage then closes the loading dialog and toasts the server
            // message.
            if (paymentListener != null && response != null && response.getResult() != null) {
                BookInfo2 bookResult = new BookInfo2();
                bookResult.setType(2);
                bookResult.setChapterInfo(response.getResult().getChapterInfo());
                paymentListener.onSuccess(bookResult, paymentInfo);
                showResultMessage(response.getMsg());
            }
        }

        @Override
        public void onRequestFailed(NetResponse<BuyBookInfo> response, Object data) {
            // A failed request is also passed to onSuccess, marked as type 1 and without chapter
            // info. The response message is shown only when a response exists.
            if (paymentListener != null) {
                BookInfo2 bookResult = new BookInfo2();
                bookResult.setType(1);
                paymentListener.onSuccess(bookResult, paymentInfo);
                if (response != null) {
                    showResultMessage(response.getMsg());
                }
            }
        }

        @Override
        public void onBuyInfoLoaded(BuyErrorInfo failInfo) {
            // The loading dialog is closed first on every path. PAYMENT_MIGU_BOOK_TYPE books
            // report onFail(null) whatever failInfo holds. Otherwise a non-null failInfo goes to
            // the listener as error code and message, or, with no listener, becomes a toast when
            // its message is non-empty.
            hideLoadingDialog();
            LogUtils.info(TAG, "failInfo is null=" + (failInfo == null) + ",paymentListener is null=" + (paymentListener == null));
            if (paymentListener != null && paymentInfo != null && PaymentBookType.PAYMENT_MIGU_BOOK_TYPE == paymentInfo.getPaymentBookType()) {
                paymentListener.onFail(null);
            } else if (failInfo != null) {
                if (paymentListener != null) {
                    BookInfo2 bookResult = new BookInfo2();
                    bookResult.setErrorCode(failInfo.getFailCode());
                    bookResult.setMessage(failInfo.getFailMessage());
                    paymentListener.onFail(bookResult);
                } else if (!TextUtils.isEmpty(failInfo.getFailMessage())) {
                    ToastUtils.showToast(failInfo.getFailMessage());
                }
            }
        }
    };

    /**
     * Shared by CommonView and BeanListPresenter. It applies a privilege match to the order,
     * recomputes what is payable and rebuilds the bottom pay panel.
     */
    private PrivilegeView.MatchResultListener privilegeMatchListener = new PrivilegeView.MatchResultListener() {
        @Override
        public void onMatchResult(PrivilegeMatchResultInfo result, String batchKey) {
            // A missing result, PaymentInfo, OrderInfo or result data stops here and leaves the
            // order unchanged.
            if (result == null || paymentInfo == null) {
                return;
            }
            OrderInfo orderInfo = paymentInfo.getOrderInfo();
            if (orderInfo == null) {
                return;
            }
            PrivilegeMatchResultInfo.PrivilegeMatchResult pmResult = result.data;
            if (pmResult == null) {
                return;
            }
            // The matched current price replaces the order price before it is parsed below, so the
            // payable calculation uses the discounted price.
            orderInfo.setPrice(pmResult.getCurPrice());
            orderInfo.setChapterBenfitsCnt(pmResult.getVipChapterCount());
            if (callExternalListener != null) {
                callExternalListener.getUserMessage(balanceCallback);
            }
            // The price parse swallows NumberFormatException and keeps 0, so a price such as "abc"
            // is treated as free. A valid "12.80" gives p = 12.8.
            float f = !TextUtils.isEmpty(userBalance) ? Float.valueOf(userBalance) : 0F;
            float p = 0F;
            if (!TextUtils.isEmpty(orderInfo.getPrice())) {
                try {
                    p = Float.valueOf(orderInfo.getPrice());
                } catch (NumberFormatException e) {
                }
            }
            // A batch key of "-1" drops any selected bean list from the order.
            if (TextUtils.equals(batchKey, "-1")) {
                orderInfo.setBeanList(null);
            }
            // The ticket deduction, the deduction-ticket reset and the price text refresh happen
            // only when CommonView exists.
            if (commonView != null) {
                orderInfo.setTicketDeductPrice(pmResult.getTicketDeductPrice());
                handleDouTicketResult(orderInfo, pmResult);
                commonView.setPrivilegeSelectedNum(pmResult.getVipChapterCount());
                commonView.refreshPriceText(false);
            }
            // The bean price is reset to 0 here, and 0 is also passed as the bean argument to
            // calculate, which keeps the two consistent.
            orderInfo.setIsDefaultPrice(0);
            orderInfo.setBeanPrice(0);

            // Arguments are balance, bean price and price, in the same order
            // calculatePayableResult uses. For example, a balance of 5 and a price of 12.8 are
            // passed as calculate(5, 0, 12.8).
            PayableResult payableResult = PaymentCalculator.calculate(f, 0, p);
            paymentInfo.setPayableResult(payableResult);

            // The bottom slot is rebuilt with the pay panel, which addBottomViews refreshes from
            // the updated PaymentInfo before adding it.
            addBottomViews(mRootView, payStatePanel);
            refreshPayAutoSetView();

            LogUtils.debug("PrivilegeMat", "vipChapterCount=" + pmResult.getVipChapterCount()
                    + ";curPrice=" + pmResult.getCurPrice() + ";orgPrice=" + pmResult.getOrgPrice()
                    + ";ticketDeductPrice=" + pmResult.getTicketDeductPrice());
        }
    };

    public PaymentView(Context context) {
        super(context);
    }

    public PaymentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaymentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Order matters here. CommonView is set up before PayStatePanel exists, which is why its
     * setDialogEnabled callback checks the panel for null. initTitle and initBottomView come last
     * because they need the found views and the panel. The listener fields are read at this point
     * and passed to the children.
     */
    public void bindView(Context mContext, PaymentInfo paymentInfo) {
        this.mContext = mContext;
        this.paymentInfo = paymentInfo;
        // With attachToRoot set to true, inflate returns this view itself, so mRootView is the
        // root searched by every findViewById here.
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.view_payment_dialog, this, true);

        titleLayout = mRootView.findViewById(R.id.title_layout);
        titleText = (FixedEllipsizeTextView) mRootView.findViewById(R.id.payment_title);
        rightText = (TextView) mRootView.findViewById(R.id.payment_right_text);
        commonView = (CommonView) mRootView.findViewById(R.id.payment_common);
        initCommonView();
        payAutoSetView = (PayAutoSetView) mRootView.findViewById(R.id.payment_pay_auto_set_view);
        payAutoSetView.init(mContext, paymentInfo);
        // The panel reports buy progress to dialogListener. It gets the listeners held now, so
        // listeners set after bindView do not reach it.
        payStatePanel = new PayStatePanel(mContext, paymentInfo, dialogListener, new PayStateCallback() {
            @Override
            public void onDismiss() {
            }

            @Override
            public void onRechargeRequired() {
                // When the balance is short, the auto-buy setting is hidden, showRechargeView
                // switches the payment type to recharge and fills the bottom slot, and the common
                // view drops its privilege and ticket content.
                hideRechargeBanner();
                setPayAutoSetViewVisible(false);
                showRechargeView(false);
                resetCommonView();
            }

            @Override
            public void onRewardConfirmed() {
                // paymentListener is not null-checked here.
                paymentListener.onStart();
            }
        }, null, paymentListener, callExternalListener);

        initTitle();
        initBottomView();
    }

    /**
     * Set before bindView so PayStatePanel receives it; dialogListener and RechargeView callbacks
     * read the field when they run.
     */
    public void setPaymentListener(PaymentListener paymentListener) {
        this.paymentListener = paymentListener;
    }

    /**
     * Set before bindView so CommonView and PayStatePanel get this instance rather than null.
     */
    public void setCallExternalListenerImpl(CallExternalListenerImpl callExternalListenerImpl) {
        this.callExternalListener = callExternalListenerImpl;
    }

    @Override
    public void onBatchItemClick(WrapChapterBatchBarginInfo.ChapterBatch chapterBatch) {
        // Assumes getOrderInfo is non-null once chapterBatch and paymentInfo are. Clearing the
        // ticket deduction price makes the new batch start without a previous deduction before the
        // common view applies it.
        if (chapterBatch != null && paymentInfo != null) {
            OrderInfo orderInfo = paymentInfo.getOrderInfo();
            BatchBenefitsInfo batchBenefitsInfo = orderInfo.getBatchBenefitsInfo();
            if (batchBenefitsInfo != null) {
                batchBenefitsInfo.setChapterBatchType(chapterBatch.getType());
            }
            orderInfo.setTicketDeductPrice("");
            commonView.updateBalanceView();
            commonView.applyChapterBatch(chapterBatch);
            addBottomViews(mRootView, payStatePanel);
            refreshPayAutoSetView();
        }
    }

    private void hideRechargeBanner() {
        if (rechargeBannerView != null) {
            rechargeBannerView.setVisibility(View.GONE);
        }
    }

    /**
     * BUY_BOOK, REWARD and BUY_RDO orders always hide the auto-buy view, even when visible is
     * true. Nothing changes without an OrderInfo.
     */
    private void setPayAutoSetViewVisible(boolean visible) {
        if (payAutoSetView != null && paymentInfo != null && paymentInfo.getOrderInfo() != null) {
            PaymentBusinessType businessType = paymentInfo.getOrderInfo().getPaymentBusinessType();
            if (businessType == PaymentBusinessType.PAYMENT_BUSINESS_BUY_BOOK
                    || businessType == PaymentBusinessType.PAYMENT_BUSINESS_REWARD
                    || businessType == PaymentBusinessType.PAYMENT_BUSINESS_BUY_RDO) {
                payAutoSetView.setVisibility(View.GONE);
            } else {
                payAutoSetView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    // 显示在线充值界面 retry 为 true 时，请求失败不显示网络错误视图
    private void showRechargeView(final boolean retry) {
        // Puts the flow into recharge mode, so later balance refreshes and view switches take the
        // recharge branches.
        paymentInfo.setPaymentType(PaymentType.PAYMENT_RECHARGE_TYPE);
        // 获取用户信息
        if (callExternalListener != null) {
            callExternalListener.getUserMessage(balanceCallback);
        }

        // Remaining amount = price - balance - bean price, rounded to two decimals. For example, a
        // price of "10.5", a balance of "3.2" and a bean price of 2 give about 5.3; a balance
        // larger than the price gives a negative value.
        float f = !TextUtils.isEmpty(userBalance) ? Float.parseFloat(userBalance) : 0f;
        float senPrice = !TextUtils.isEmpty(paymentInfo.getOrderInfo().getPrice()) ? Float.parseFloat(paymentInfo.getOrderInfo().getPrice()) : 0f;

        float remainPrice = senPrice - f - paymentInfo.getOrderInfo().getBeanPrice();
        // 2decimal
        remainPrice = NetworkUtils.roundFloat(remainPrice, 2);

        // A new RechargeView is built on every call, and the field points to the newest one.
        rechargeView = new RechargeView(mContext, null, paymentInfo, callExternalListener);
        rechargeView.setModeText(String.valueOf(remainPrice));
        rechargeView.setPaymentListener(paymentListener);
        rechargeView.setRechargeListener(new PaymentFlowAdapter() {
            @Override
            public void onPaymentInfoReady(BookBuyInfo buyBookInfo, PaymentInfo paymentInfo2) {
                rechargeView.handleModeClick(buyBookInfo);
            }

            @Override
            public void setLoading(boolean loading) {
                if (!loading) {
                    hideLoadingDialog();
                }
            }

            @Override
            public void onStateChanged(boolean status, final boolean isLogin) {
                // Returns early when the state is ok, the user is logged out, or the context is
                // not an Activity. On that path a failed state shows the network error view only
                // when retry is false. A failed state for a logged-in Activity instead asks the
                // external listener again, with an adapter that returns code 201 and the login
                // flag.
                if (status || !isLogin || !(mContext instanceof Activity)) {
                    if (!status && !retry) {
                        if (rechargeView.getNetworkErrorView() != null) {
                            rechargeView.getNetworkErrorView().show();
                        }
                    }
                    return;
                }
                if (callExternalListener != null) {
                    UserSessionAdapter updateListener = new UserSessionAdapter() {
                        @Override
                        public int getSuccessCode() {
                            return 201;
                        }

                        @Override
                        public boolean isLoggedIn() {
                            return isLogin;
                        }
                    };
                    callExternalListener.getUserMessage(updateListener);
                }
            }

            @Override
            public void onPaymentResult(boolean status, boolean otPaySuccess, PaymentInfo paymentInfo) {
                if (status) {//交易成功
                    if (paymentListener != null) {
                        BookInfo2 bookResult = new BookInfo2();
                        bookResult.setType(3);
                        bookResult.setOtPaySuccess(otPaySuccess);
                        paymentListener.onSuccess(bookResult, PaymentView.this.paymentInfo);
                    }
                } else {//交易失败
                    if (paymentListener != null) {
                        BookInfo2 bookResult = new BookInfo2();
                        bookResult.setType(3);
                        paymentListener.onFail(bookResult);
                    }
                }
            }

            @Override
            public void onRetryClicked() {
                onRechargeRetry();
            }
        });

        // Auto-buy is hidden before the recharge view replaces the bottom slot contents.
        setPayAutoSetViewVisible(false);
        addBottomViews(mRootView, rechargeView);
    }

    /**
     * Clears the bottom slot, then adds the given views in order, so the slot holds exactly these.
     * A PayStatePanel is refreshed from the current paymentInfo before it is added, which is how
     * price changes reach it.
     */
    private void addBottomViews(View rootView, View... views) {
        LinearLayout bottomLayout = (LinearLayout) rootView.findViewById(R.id.payment_bottom_view);
        try {
            bottomLayout.removeAllViews();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        for (View child : views) {
            if (child instanceof PayStatePanel) {
                ((PayStatePanel) child).refreshView(paymentInfo, null);
            }
            bottomLayout.addView(child);
        }
        bottomLayout.setClickable(true);
    }

    // 重置 commonView 中充值、特权及抵扣券相关视图，并隐藏批量购买视图
    private void resetCommonView() {
        if (commonView != null) {
            commonView.refreshRechargeLayout(true);
            commonView.setPrivileViewShow(false);
            commonView.setPaymentCommonDouTicketContentShow(false);
            if (batchItemsView != null) {
                batchItemsView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 初始化title
     */
    protected void initTitle() {

        // REWARD and BUY_MONTHLY orders show the book name; other orders show the generic buy
        // title. The help text is set up even without an OrderInfo.
        OrderInfo orderInfo = paymentInfo.getOrderInfo();
        if (orderInfo != null) {
            if (orderInfo.getPaymentBusinessType() == PaymentBusinessType.PAYMENT_BUSINESS_REWARD ||
                    orderInfo.getPaymentBusinessType() == PaymentBusinessType.PAYMENT_BUSINESS_BUY_MONTHLY) {
                setTitle(paymentInfo.getOrderInfo().getBookName());
            } else {
                setTitle(getContext().getString(R.string.payment_buy));
            }
        }

        // init right text
        initHelpView();
    }

    /**
     * 设置标题
     *
     * @param title 标题
     */
    private void setTitle(String title) {
        // An empty title leaves the title layout's visibility as it was.
        if (!TextUtils.isEmpty(title)) {
            titleLayout.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }
    }

    private void initHelpView() {
        rightText.setText(getContext().getString(R.string.payment_dialog_right_top_help_desc));
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callExternalListener != null) {
                    // Clicks do nothing without an external listener.
                    callExternalListener.openActivity(mContext, 1002, "", "");
                }
            }
        });
    }

    /**
     * Passes the callExternalListener held at this moment, so it must be set before bindView.
     */
    protected void initCommonView() {
        commonView.setVisibility(VISIBLE);
        commonView.setPaymentInfo(paymentInfo);
        commonView.setCallExternalListenerImpl(callExternalListener);
        commonView.setupView(mContext, true, true);
        // Routes CommonView events back to this view. The setTitle callback marks the end of a
        // balance refresh and then uses its text as the recharge amount.
        commonView.setPaymentDialogInsideListener(new PaymentDialogAdapter() {
            @Override
            public void showMessage(boolean isShow, String msg) {
                if (isShow) {
                    showLoadingDialog(msg);
                } else {
                    hideLoadingDialog();
                }
            }

            @Override
            public void setDialogEnabled(boolean enable) {
                if (payStatePanel != null) {
                    payStatePanel.setPayEnabled(enable);
                }
            }

            @Override
            public void showDialogView(PaymentDialogViewType viewType) {
                switchViewType(viewType);
            }

            @Override
            public void onDismiss() {
                trackRefreshBalanceStart();
            }

            @Override
            public void setTitle(String title) {
                refreshBalanceFinished();
                setRechargeAmount(title);
            }

            @Override
            public void onBatchChaptersChanged(List<ChapterBatchBeanInfo> selectedBatchList, List<ChapterBatchBeanInfo> nonSelectedBatchList) {
                showBatchBuyDialog(selectedBatchList, nonSelectedBatchList);
            }
        });
        // Privilege matches started from CommonView update prices through the shared
        // privilegeMatchListener.
        commonView.setPrivilegeMatchInfoListener(privilegeMatchListener);
    }

    /**
     * 根据支付类型初始化底部栏
     */
    protected void initBottomView() {
        // Chooses the first screen from PaymentType. Types not listed here leave both slots empty.
        if (paymentInfo.getPaymentType() == PaymentType.PAYMENT_RECHARGE_TYPE) {
            showRechargeView(true);
            resetCommonView();
        } else if (paymentInfo.getPaymentType() == PaymentType.PAYMENT_BUY_TYPE) {
            //优先判断是否是咪咕的
            if (hasMiguBatchInfo()) {
                // A PAYMENT_MIGU_BOOK_TYPE book with batch options shows the batch list and hides
                // the tip; the same book type without options shows only the tip.
                commonView.setMiGuLayoutTipShow(false);
                showBatchView();
            } else if (PaymentBookType.PAYMENT_MIGU_BOOK_TYPE == paymentInfo.getPaymentBookType()) {
                commonView.setMiGuLayoutTipShow(true);
            } else {
                commonView.setMiGuLayoutTipShow(false);
            }

            // 该页面的视图展示可有多种状态，主要调用switchViewType切换
            switchViewType(PaymentDialogViewType.PAYMENT_PAY_VIEW);
        } else if (paymentInfo.getPaymentType() == PaymentType.PAYMENT_BUY_BATCH_TYPE) {
            showBottomPayView();
        } else if (paymentInfo.getPaymentType() == PaymentType.PAYMENT_RECHARGING_TYPE) {
            showRechargingView(false);
        } else if (paymentInfo.getPaymentType() == PaymentType.PAYMENT_BUY_MONTHLY_TYPE) {
            switchViewType(PaymentDialogViewType.PAYMENT_PAY_VIEW);
        } else if (paymentInfo.getPaymentType() == PaymentType.PAYMENT_BUY_BATCH_DISCOUNT_TYPE) {
            // A batch discount is rewritten to a plain buy before the view switch, so later
            // balance refreshes take the buy branch, and the batch list is then shown on top.
            paymentInfo.setPaymentType(PaymentType.PAYMENT_BUY_TYPE);
            switchViewType(PaymentDialogViewType.PAYMENT_PAY_VIEW);
            showBatchView();
        }
    }

    private boolean hasMiguBatchInfo() {
        // Returns true only for PAYMENT_MIGU_BOOK_TYPE books whose nested batch list exists and is
        // non-empty; any null level gives false.
        if (paymentInfo != null && PaymentBookType.PAYMENT_MIGU_BOOK_TYPE == paymentInfo.getPaymentBookType()) {
            WrapChapterBatchBarginInfo.ChapterBatchBarginInfo bean = paymentInfo.getChapterBatchBarginInfo();
            if (bean != null) {
                WrapChapterBatchBarginInfo.BatchInfos batchInfo = bean.getBatchInfo();
                if (batchInfo != null) {
                    List<WrapChapterBatchBarginInfo.ChapterBatch> list = batchInfo.getInfo();
                    if (list != null && !list.isEmpty()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void showBatchView() {
        // Created once and reused; its orientation comes from PaymentViewData at creation and
        // assumes that data is non-null.
        if (batchItemsView == null) {
            PaymentViewData data = paymentInfo.getPaymentViewData();
            batchItemsView = new BatchItemsView(mContext, paymentInfo, callExternalListener, 0, data.isVertical());
        }
        batchItemsView.setOnBatchItemClickListener(this);
        addTopView(mRootView, batchItemsView);
    }

    protected void addTopView(View mRootView, View batchItemsView) {
        // Like addBottomViews, the top slot is cleared first, so it holds only the one view
        // passed.
        FrameLayout topLayout = (FrameLayout) mRootView.findViewById(R.id.payment_top_view);
        try {
            topLayout.removeAllViews();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        topLayout.addView(batchItemsView);
        topLayout.setClickable(true);
    }

    private void switchViewType(PaymentDialogViewType viewType) {
        // PAY_VIEW fills the bottom slot with the pay panel. RECHARGE_VIEW does not swap views: it
        // only refreshes the remaining amount, and only in recharge mode with an existing
        // RechargeView. AUTO_BUY_VIEW refreshes the auto-buy setting. Other types do nothing.
        switch (viewType) {
            case PAYMENT_PAY_VIEW:
                addBottomViews(mRootView, payStatePanel);
                break;
            case PAYMENT_RECHARGE_VIEW:
                if (paymentInfo.getPaymentType() == PaymentType.PAYMENT_RECHARGE_TYPE && rechargeView != null) {
                    if (callExternalListener != null) {
                        callExternalListener.getUserMessage(balanceCallback);
                    }
                    float f = 0f;
                    if (!TextUtils.isEmpty(userBalance)) {
                        f = Float.parseFloat(userBalance);
                    }

                    float price = !TextUtils.isEmpty(paymentInfo.getOrderInfo().getPrice()) ? Float.parseFloat(paymentInfo.getOrderInfo().getPrice()) : 0;
                    // Same formula as in showRechargeView: a price of 8, a balance of 2 and a bean
                    // price of 1 give 5.0.
                    float remainPrice = price - f - paymentInfo.getOrderInfo().getBeanPrice();
                    // 2decimal
                    remainPrice = NetworkUtils.roundFloat(remainPrice, 2);
                    rechargeView.setModeText(String.valueOf(remainPrice));
                }
                break;
            case PAYMENT_AUTO_BUY_VIEW:
                refreshPayAutoSetView();
                break;
            default:
                break;
        }
    }

    protected void refreshPayAutoSetView() {
        if (payAutoSetView != null && paymentInfo != null) {
            payAutoSetView.updateView(paymentInfo);
            // A monthType of 1 hides auto-buy; any other value asks for it shown, subject to the
            // business-type rule in setPayAutoSetViewVisible.
            if (paymentInfo.getOrderInfo().getMonthType() == 1) {
                setPayAutoSetViewVisible(false);
            } else {
                setPayAutoSetViewVisible(true);
            }
        }
    }

    // 显示底部的支付信息、支付按钮等信息
    private void showBottomPayView() {
        // Refreshes the balance and collapses the recharge layout, puts the pay panel at the
        // bottom, then updates the recharge amount text, which applies only in recharge mode.
        if (commonView != null) {
            commonView.updateBalanceView();
            commonView.refreshRechargeLayout(false);
        }

        addBottomViews(mRootView, payStatePanel);

        switchViewType(PaymentDialogViewType.PAYMENT_RECHARGE_VIEW);
    }

    // 展示充值成功后正在处理中的弹框界面需要呈现的视图
    private void showRechargingView(boolean refreshData) {
        // The payable result is computed first, so the pay panel sees it when addBottomViews
        // refreshes it.
        calculatePayableResult();

        rechargeBannerView = new RechargingTipView(mContext, paymentInfo);
        addTopView(mRootView, rechargeBannerView);

        PaymentBusinessType businessType = paymentInfo.getOrderInfo().getPaymentBusinessType();
        if (businessType == PaymentBusinessType.PAYMENT_BUSINESS_BUY_BOOK
                || businessType == PaymentBusinessType.PAYMENT_BUSINESS_BUY_SINGLE_BOOK
                || businessType == PaymentBusinessType.PAYMENT_BUSINESS_REWARD
                || businessType == PaymentBusinessType.PAYMENT_BUSINESS_BUY_RDO) {
            // refreshData is true only when called from refreshBalanceFinished. In that case a
            // REWARD order drops the recharging banner it has just added.
            if (refreshData && businessType == PaymentBusinessType.PAYMENT_BUSINESS_REWARD) {
                hideRechargeBanner();
            }
            switchViewType(PaymentDialogViewType.PAYMENT_PAY_VIEW);
        } else {
            showBottomPayView();
        }
    }

    // 根据余额、豆券价格和订单价格计算应付结果
    private void calculatePayableResult() {
        // 获取用户信息
        if (callExternalListener != null) {
            callExternalListener.getUserMessage(balanceCallback);
        }
        float f = !TextUtils.isEmpty(userBalance) ? Float.parseFloat(userBalance) : 0f;
        float senPrice = !TextUtils.isEmpty(paymentInfo.getOrderInfo().getPrice()) ? Float
                .parseFloat(paymentInfo.getOrderInfo().getPrice()) : 0;

        // Unlike privilegeMatchListener, this keeps the order's bean price, so beans count toward
        // the amount paid.
        PayableResult payableResult = PaymentCalculator.calculate(f, paymentInfo.getOrderInfo()
                .getBeanPrice(), senPrice);
        paymentInfo.setPayableResult(payableResult);
    }

    /**
     * 余额刷新完成后，根据支付类型刷新顶部和底部视图
     */
    protected void refreshBalanceFinished() {
        LogUtils.debug(TAG, "【paymentDialog】onRefreshBalanceFinished: paymentType=" + paymentInfo.getPaymentType());

        // Buy, batch-buy and monthly flows only drop the banner and show the pay panel. Recharging
        // rebuilds its view with refreshed data. Recharge mode recomputes whether the order can
        // now be paid.
        if (paymentInfo.getPaymentType() == PaymentType.PAYMENT_BUY_TYPE
                || paymentInfo.getPaymentType() == PaymentType.PAYMENT_BUY_BATCH_TYPE) {
            hideRechargeBanner();
            switchViewType(PaymentDialogViewType.PAYMENT_PAY_VIEW);
        } else if (paymentInfo.getPaymentType() == PaymentType.PAYMENT_BUY_MONTHLY_TYPE) {
            hideRechargeBanner();
            switchViewType(PaymentDialogViewType.PAYMENT_PAY_VIEW);
        } else if (paymentInfo.getPaymentType() == PaymentType.PAYMENT_RECHARGING_TYPE) {
            showRechargingView(true);
        } else if (paymentInfo.getPaymentType() == PaymentType.PAYMENT_RECHARGE_TYPE) {
            // 获取用户信息
            if (callExternalListener != null) {
                callExternalListener.getUserMessage(balanceCallback);
            }
            float f = 0f;
            if (!TextUtils.isEmpty(userBalance)) {
                f = Float.parseFloat(userBalance);
            }

            float senPrice = 0f;
            String price = paymentInfo.getOrderInfo().getPrice();
            if (!TextUtils.isEmpty(price)) {
                senPrice = Float.parseFloat(price);
            }

            PayableResult payableResult = PaymentCalculator.calculate(f, paymentInfo.getOrderInfo()
                    .getBeanPrice(), senPrice);

            LogUtils.debug(TAG, "【paymentDialog】onRefreshBalanceFinished: getPayable=" + payableResult.getPayable());

            // 可支付时出现“支付按钮”
            if (payableResult.getPayable() == 1) {
                addBottomViews(mRootView, payStatePanel);
                setPayAutoSetViewVisible(true);
            } else {
                setPayAutoSetViewVisible(false);
            }

            if (rechargeView != null) {
                // The remaining amount is refreshed with the new balance; for example, a price of
                // 6, a balance of 6 and a bean price of 0 give 0.0.
                float remainPrice = senPrice - f - paymentInfo.getOrderInfo().getBeanPrice();
                // 2decimal
                remainPrice = NetworkUtils.roundFloat(remainPrice, 2);
                rechargeView.setModeText(String.valueOf(remainPrice));
            }
        }
    }

    private void setRechargeAmount(String amount) {
        // An empty amount keeps the previous text.
        if (rechargeView != null && !TextUtils.isEmpty(amount)) {
            rechargeView.setModeText(amount);
        }
    }

    protected void showBatchBuyDialog(List<ChapterBatchBeanInfo> selectedBatchList, List<ChapterBatchBeanInfo> nonSelectedBatchList) {
        if (callExternalListener != null) {
            // The presenter receives userBalance as it stands after this call; later balance
            // updates do not reach it.
            callExternalListener.getUserMessage(balanceCallback);
        }
        BeanListPresenter presenter = new BeanListPresenter(mContext, selectedBatchList, nonSelectedBatchList, paymentInfo, userBalance);
        presenter.setPaymentDialogInsideListener(new PaymentDialogAdapter() {
            @Override
            public void showMessage(boolean isShow, String msg) {
                if (isShow) {
                    showLoadingDialog(msg);
                } else {
                    hideLoadingDialog();
                }
            }

            @Override
            public void showDialogView(PaymentDialogViewType viewType) {
                // Whatever view type the presenter asks for, the result is the bottom pay view.
                showBottomPayView();
            }
        });
        presenter.setPrivilegeMatchInfoListener(privilegeMatchListener);
        presenter.showBeanDialog();
    }

    private void onRechargeRetry() {
        // Offline, only a toast is shown. Online, the error view is dismissed and the recharge
        // view rebuilt with retry false, so a further failure shows the error view again.
        if (!NetworkUtils.isNetworkConnected(mContext)) {
            ToastUtils.showToast(getContext().getString(R.string.net_error_text));
        } else {
            if (rechargeView.getNetworkErrorView() != null) {
                rechargeView.getNetworkErrorView().dismiss();
            }
            showRechargeView(false);
        }
    }

    private void handleDouTicketResult(OrderInfo orderInfo, PrivilegeMatchResultInfo.PrivilegeMatchResult pmResult) {
        // 匹配结果码为默认值且来自抵扣券时，清空豆券列表并重置抵扣券状态
        if (TextUtils.equals(defaultPayTag, pmResult.getCode())) {
            BatchBenefitsInfo info = orderInfo.getBatchBenefitsInfo();
            int douTicketType = info != null ? info.getIsFromDouTicket() : -1;
            if (douTicketType == 1) {
                if (!TextUtils.isEmpty(pmResult.getMsg())) {
                    ToastUtils.showToast(pmResult.getMsg());
                }
                orderInfo.setBeanList(null);
                info.setIsFromDouTicket(douTicketDefault);
            }
        }
    }

    private void showLoadingDialog(String msg) {
        // Created once and reused. It is not dismissible by the user and needs mContext to be an
        // Activity, or the cast fails.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog((Activity) mContext);
            loadingDialog.setDismissible(false);
        }
        loadingDialog.showLoading(msg);
    }

    private void hideLoadingDialog() {
        // Dismissal is posted to the UI thread, so buy and recharge callbacks can call this from
        // any thread.
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    private void showResultMessage(String msg) {
        // The loading dialog is closed even when there is no message to show.
        hideLoadingDialog();
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showToast(msg);
        }
    }

    private void trackRefreshBalanceStart() {
        LogUtils.debug(TAG, "【paymentDialog】onRefreshBalanceStart");
        // Records the refresh start with event ids chosen by pay mode and by whether the flow is
        // in recharging mode; a pay mode of 1 and each other value log different ids.
        if (paymentInfo.getOrderInfo().getPayMode() == 1) {
            EventStatistics.onEvent("156");
        } else {
            EventStatistics.onEvent("163");
        }
        StatisticsAgent.trackEvent("ReadActivity", "r_r49");
        if (paymentInfo.getPaymentType() == PaymentType.PAYMENT_RECHARGING_TYPE) {
            EventStatistics.onEvent("428");
        } else {
            EventStatistics.onEvent("72");
        }
    }
}
