/*
 * Builds and drives the purchase dialog for books, chapters, monthly plans, rewards and recharges,
 * choosing which top and bottom panels to show from the payment type and business type held in
 * paymentInfo. createContentView inflates the layout, wires the shared CommonView, PayAutoSetView
 * and PayStatePanel, and then initBottomView picks the first screen. Later callbacks from
 * CommonView, the privilege matcher, the bean-list presenter, the recharge view and the buy-result
 * listener all write into the same OrderInfo and PaymentInfo, recompute the payable result and
 * rebuild the bottom area through setBottomViews. The balance string filled by balanceListener is
 * read by every price calculation, and results go out through the PaymentListener set before the
 * dialog is built.
 */
package com.norveza.payment.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.android.bean.buy.BuyErrorInfo;
import com.norveza.android.net.NetResponse;
import com.norveza.android.ui.dialog.BaseDialog;
import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.android.utils.CommonUtils;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.EntrManager;
import com.norveza.base.statistics.EventStatistics;
import com.norveza.base.statistics.StatisticsAgent;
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
import com.norveza.payment.listener.BuyResultAdapter;
import com.norveza.payment.listener.CallExternalListenerImpl;
import com.norveza.payment.listener.PaymentDialogAdapter;
import com.norveza.payment.listener.PaymentFlowAdapter;
import com.norveza.payment.listener.PaymentListener;
import com.norveza.payment.listener.UserSessionAdapter;
import com.norveza.payment.memberprivilege.bean.BatchBenefitsInfo;
import com.norveza.payment.memberprivilege.bean.PrivilegeMatchResultInfo;
import com.norveza.payment.memberprivilege.view.PrivilegeView;
import com.norveza.payment.model.PaymentCalculator;
import com.norveza.payment.paydesc.CommonView;
import com.norveza.payment.paystate.PayAutoSetView;
import com.norveza.payment.paystate.PayStateCallback;
import com.norveza.payment.paystate.PayStatePanel;
import com.norveza.payment.ticket.BeanListPresenter;
import com.norveza.payment.recharge.view.RechargeView;
import com.norveza.payment.recharge.view.RechargingTipView;

import java.util.List;

/**
 * Also receives batch-item clicks from its own BatchItemsView, which registers this dialog as its
 * listener in showBatchItems.
 */
public class PaymentDialog extends BaseDialog implements BatchItemsView.BatchItemClickListener {
    private static final String TAG = CommonUtils.buildLogTag("PaymentDialog");

    /**
     * Shared by every panel this dialog creates, and mutated in place: showRechargeView and
     * initBottomView rewrite its payment type, and the callbacks rewrite prices on its OrderInfo.
     */
    protected PaymentInfo paymentInfo;
    protected CommonView commonView;
    private PaymentListener paymentListener;
    /**
     * Cast to Activity by showLoadingDialog, so it must be an Activity whenever a loading dialog
     * is first needed.
     */
    public Context mContext;
    /**
     * Width in dp; converted with dip2px before being applied when the recharge view shows its
     * network error screen.
     */
    private static final int dialogWidth = 400;
    private LoadingDialog loadingDialog;
    private RechargeView rechargeView;
    private BatchItemsView batchItemsView;
    private RechargingTipView rechargeInfoView;
    private PayAutoSetView payAutoSetView;
    private PayStatePanel payPanelView;
    protected CallExternalListenerImpl mCallExternalListenerImpl;
    private View mView;
    private View.OnClickListener payClickListener;
    /**
     * Compared with the code of a privilege match result; when they match and the benefits came
     * from a dou ticket, resetDouTicketBenefits clears the ticket selection.
     */
    private final String defaultCode = "1";
    /**
     * Written back into isFromDouTicket when a dou ticket selection is reset.
     */
    private int douTicketFlagDefault = -1;
    /**
     * Passed to CommonView.setupView in initCommonView, so a subclass must set it before
     * createContentView runs.
     */
    protected boolean showBatchFlag = true;
    /**
     * Read only in initTitleBar, so changes made after the content view is created have no effect.
     */
    private boolean showCloseIcon = true; //是否显示关闭按钮，默认显示

    /**
     * The close button reports cancellation to whichever payment listener is set at click time, so
     * the listener may be attached after construction.
     */
    public PaymentDialog(Context context, PaymentInfo paymentInfo) {
        super(context);
        this.mContext = context;
        this.paymentInfo = paymentInfo;

        setOnCloseClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (paymentListener != null) {
                    paymentListener.onCancel();
                }
            }
        });
    }

    /**
     * 设置 支付回调接口对象
     */
    public void setPaymentListener(PaymentListener pl) {
        this.paymentListener = pl;
    }

    /**
     * 设置接口对象
     */
    public void setCallExternalListenerImpl(CallExternalListenerImpl impl) {
        this.mCallExternalListenerImpl = impl;
    }

    /**
     * 设置是否显示右上角的关闭按钮
     */
    public void setShowCloseIcon(boolean showCloseIcon) {
        this.showCloseIcon = showCloseIcon;
    }


    /**
     * Called by BaseDialog to build the content; the listener and the external implementation must
     * be set before this point because they are handed to child views here.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup vg) {
        // All later lookups of the top and bottom containers go through mView, so it must be
        // assigned before initTitleBar and the bottom views are set up.
        mView = inflater.inflate(R.layout.view_payment_dialog, null);
        initTitleBar();

        commonView = (CommonView) mView.findViewById(R.id.payment_common);
        initCommonView();

        payAutoSetView = (PayAutoSetView) mView.findViewById(R.id.payment_pay_auto_set_view);
        // The auto-set view needs the external implementation before init, since init receives
        // only the context and payment info.
        payAutoSetView.setCallExternalListenerImpl(mCallExternalListenerImpl);
        payAutoSetView.init(mContext, paymentInfo);

        // The panel is built while payClickListener may still be null (it is created later for
        // monthly purchases); setBottomViews passes the current click listener to the panel on
        // every update, so it catches up there.
        payPanelView = new PayStatePanel(mContext, paymentInfo, payStateListener, new PayStateCallback() {
            @Override
            public void onDismiss() {
                dismiss();
            }

            // When the panel reports that the balance is too low, the recharge-in-progress tip and
            // the auto-set view are hidden, the recharge view replaces the bottom area, and
            // CommonView switches to its recharge layout.
            @Override
            public void onRechargeRequired() {
                hideRechargeView();
                setPayAutoSetViewVisible(false);
                showRechargeView(false);
                resetCommonView();
            }

            // Reward confirmation is reported to the payment listener as the start of a purchase.
            @Override
            public void onRewardConfirmed() {
                paymentListener.onStart();
            }
        }, payClickListener, paymentListener, mCallExternalListenerImpl);

        // Runs after every child view exists, because the branch it picks may show the pay panel,
        // batch items or recharge view immediately.
        initBottomView();
        reportDialogShow();

        return mView;
    }

    /**
     * Holds the latest value passed to balanceListener; it starts empty, which every calculation
     * treats as a balance of 0.
     */
    protected String balance = "";

    /**
     * Passed to getUserMessage wherever a fresh balance is needed; whatever string arrives through
     * setUserName becomes the balance that later lines parse as a float.
     */
    protected UserSessionAdapter balanceListener = new UserSessionAdapter() {
        @Override
        public void setUserName(String userName) {
            balance = userName;
        }
    };

    /**
     * Shared by CommonView and the bean-list presenter, so a privilege match from either place
     * updates this dialog's order and rebuilds its pay panel.
     */
    private PrivilegeView.MatchResultListener privilegeMatchListener = new PrivilegeView.MatchResultListener() {

        @Override
        public void onMatchResult(PrivilegeMatchResultInfo privilegeMatchResultInfo, String errorCode) {
            // Stops silently when the result, the payment info, the order or the result data is
            // missing, leaving the current prices untouched.
            if (privilegeMatchResultInfo == null || paymentInfo == null) {
                return;
            }

            OrderInfo orderInfo = paymentInfo.getOrderInfo();
            if (orderInfo == null) {
                return;
            }

            PrivilegeMatchResultInfo.PrivilegeMatchResult result = privilegeMatchResultInfo.data;
            if (result == null) {
                return;
            }
            // The matched current price replaces the order price before the payable result is
            // computed, so the calculation below uses the discounted price.
            orderInfo.setPrice(result.getCurPrice());
            orderInfo.setChapterBenfitsCnt(result.getVipChapterCount());
            // Asks for the user message first so that balance holds the newest value before it is
            // parsed.
            if (mCallExternalListenerImpl != null) {
                mCallExternalListenerImpl.getUserMessage(balanceListener);
            }
            // An empty balance counts as 0; the price parse is guarded, so an unparsable price
            // string also falls back to 0.
            float currentBalance = !TextUtils.isEmpty(balance) ? Float.valueOf(balance) : 0;
            float price = 0;
            if (!TextUtils.isEmpty(orderInfo.getPrice())) {
                try {
                    price = Float.valueOf(orderInfo.getPrice());
                } catch (NumberFormatException e) {
                }
            }

            //如果权益使用失败，清除豆券信息
            if (TextUtils.equals(errorCode, "-1")) {
                // An error code of -1 means the benefit failed, so the bean selection is dropped
                // before CommonView refreshes its prices.
                orderInfo.setBeanList(null);
            }

            // Ticket deduction and dou ticket reset are applied only while CommonView exists,
            // because the reward-recharge setup removes it.
            if (commonView != null) {
                orderInfo.setTicketDeductPrice(result.getTicketDeductPrice());
                resetDouTicketBenefits(orderInfo, result);
                commonView.setPrivilegeSelectedNum(result.getVipChapterCount());
                commonView.refreshPriceText(false);
            }
            // The bean price is zeroed and 0 is passed as the bean amount below, so with balance 5
            // and price 8 the calculator sees 5, 0 and 8.
            orderInfo.setIsDefaultPrice(0);
            orderInfo.setBeanPrice(0);

            PayableResult payableResult = PaymentCalculator.calculate(currentBalance, 0, price);

            paymentInfo.setPayableResult(payableResult);
            // Rebuilds the bottom area with the pay panel, which picks up the new payable result
            // through update.
            setBottomViews(mView, getPayPanelView());

            //刷新包月信息
            refreshPayAutoSetView();

            LogUtils.debug("PrivilegeMat", "vipChapterCount=" + result.getVipChapterCount()
                    + ";curPrice=" + result.getCurPrice()
                    + ";orgPrice=" + result.getOrgPrice()
                    + ";ticketDeductPrice=" + result.getTicketDeductPrice());
        }
    };

    /**
     * Reward orders opened as recharges hide CommonView and set the field to null, so every later
     * use checks it for null; all other cases set it up and route its events back into this
     * dialog.
     */
    protected void initCommonView() {
        if (paymentInfo != null) {
            if (PaymentType.PAYMENT_RECHARGE_TYPE == paymentInfo.getPaymentType() && paymentInfo.getOrderInfo() != null
                    && PaymentBusinessType.PAYMENT_BUSINESS_REWARD == paymentInfo.getOrderInfo().getPaymentBusinessType()) {
                commonView.setVisibility(View.GONE);
                commonView = null;
            } else {
                commonView.setVisibility(View.VISIBLE);
                commonView.setPaymentInfo(paymentInfo);
                commonView.setCallExternalListenerImpl(mCallExternalListenerImpl);
                commonView.setupView(mContext, true, showBatchFlag);
                // Bridges CommonView events to dialog actions: loading display, enabling the pay
                // button, switching views, balance refresh start and finish, and opening the batch
                // bean dialog.
                commonView.setPaymentDialogInsideListener(new PaymentDialogAdapter() {

                    @Override
                    public void showMessage(boolean isShow, String content) {
                        // 显示或隐藏 loading
                        if (isShow) {
                            showLoadingDialog(content);
                        } else {
                            hideLoadingDailog();
                        }
                    }

                    @Override
                    public void setDialogEnabled(boolean isEnable) {
                        if (payPanelView != null) {
                            payPanelView.setPayEnabled(isEnable);
                        }
                    }

                    @Override
                    public void showDialogView(PaymentDialogViewType viewType) {
                        switchPayView(viewType);
                    }

                    // Despite the name, this callback marks the start of a balance refresh and
                    // only reports statistics.
                    @Override
                    public void onDismiss() {
                        // 刷新用户余额开始
                        reportRefreshBalanceStart();
                    }

                    // The title string is used as the new recharge amount text after the refresh
                    // finishes, and is ignored when empty.
                    @Override
                    public void setTitle(String title) {
                        // 刷新用户余额结束，更新支付区域和充值金额
                        onRefreshBalanceFinished();
                        updateRechargeAmount(title);
                    }

                    // Opens the bean-list dialog for the given chapter batches; its results come
                    // back through privilegeMatchListener.
                    @Override
                    public void onBatchChaptersChanged(List<ChapterBatchBeanInfo> leftBeanList, List<ChapterBatchBeanInfo> middleBeanList) {
                        showBatchPaymentDialog(leftBeanList, middleBeanList);
                    }

                });
                // Registered last so the listener exists on a fully configured CommonView.
                commonView.setPrivilegeMatchInfoListener(privilegeMatchListener);
            }
        }
    }


    /**
     * 初始化底层view
     */
    protected void initBottomView() {
        // 1、充值页面
        if (paymentInfo.getPaymentType() == PaymentType.PAYMENT_RECHARGE_TYPE) {
            // Recharge type shows the recharge view with network error handling enabled and puts
            // CommonView into its recharge layout.
            showRechargeView(true);
            resetCommonView();
        } else if (paymentInfo.getPaymentType() == PaymentType.PAYMENT_BUY_TYPE) {
            // Books with chapter batch offers show the batch selector on top and hide the tip;
            // other books show the tip only for PAYMENT_MIGU_BOOK_TYPE.
            if (hasChapterBatchInfo()) {
                if (commonView != null) {
                    commonView.setMiGuLayoutTipShow(false);
                }

                showBatchItems();
            } else {
                if (PaymentBookType.PAYMENT_MIGU_BOOK_TYPE == paymentInfo.getPaymentBookType()) {
                    if (commonView != null) {
                        commonView.setMiGuLayoutTipShow(true);
                    }
                } else {
                    if (commonView != null) {
                        commonView.setMiGuLayoutTipShow(false);
                    }
                }

            }

            // Every buy-type branch ends on the pay panel at the bottom.
            switchPayView(PaymentDialogViewType.PAYMENT_PAY_VIEW);
        } else if (paymentInfo.getPaymentType() == PaymentType.PAYMENT_BUY_BATCH_TYPE) {
            // Batch purchases go straight to the pay panel, which also switches to the recharge
            // view state.
            showPayPanel();
        } else if (paymentInfo.getPaymentType() == PaymentType.PAYMENT_RECHARGING_TYPE) {
            // 充值中页面
            showRechargingView(false);
        } else if (paymentInfo.getPaymentType() == PaymentType.PAYMENT_BUY_MONTHLY_TYPE) {
            // Monthly purchases need the click listener before the pay panel is shown, since
            // setBottomViews hands it to the panel.
            initPayClickListener();
            switchPayView(PaymentDialogViewType.PAYMENT_PAY_VIEW);
        } else if (paymentInfo.getPaymentType() == PaymentType.PAYMENT_BUY_BATCH_DISCOUNT_TYPE) {
            // Discount batch purchases are converted to plain buy type first, so later balance
            // refreshes follow the buy branch, then the pay panel and batch selector are shown.
            paymentInfo.setPaymentType(PaymentType.PAYMENT_BUY_TYPE);
            switchPayView(PaymentDialogViewType.PAYMENT_PAY_VIEW);
            showBatchItems();
        }
    }

    /**
     * 咪咕数阅书籍有章节座驾信息
     *
     * @return true:有，false：没有
     */
    private boolean hasChapterBatchInfo() {
        // True only for PAYMENT_MIGU_BOOK_TYPE books whose batch info holds a non-empty list; any
        // null level along the chain gives false.
        if (paymentInfo != null && PaymentBookType.PAYMENT_MIGU_BOOK_TYPE == paymentInfo.getPaymentBookType()) {
            WrapChapterBatchBarginInfo.ChapterBatchBarginInfo infos = paymentInfo.getChapterBatchBarginInfo();
            if (infos != null) {
                WrapChapterBatchBarginInfo.BatchInfos batchInfo = infos.getBatchInfo();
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


    /**
     * Recomputes the payable result from the current balance, the order's bean price and the order
     * price, and stores it on paymentInfo for the panels to read.
     */
    private void updatePayableResult() {
        float price = 0;
        if (mCallExternalListenerImpl != null) {
            mCallExternalListenerImpl.getUserMessage(balanceListener);
        }

        // Empty balance or price strings count as 0; other strings are parsed directly.
        float currentBalance = !TextUtils.isEmpty(balance) ? Float.parseFloat(balance) : 0;
        price = !TextUtils.isEmpty(paymentInfo.getOrderInfo().getPrice()) ? Float.parseFloat(paymentInfo.getOrderInfo().getPrice()) : 0;

        PayableResult payableResult = PaymentCalculator.calculate(currentBalance, paymentInfo.getOrderInfo().getBeanPrice(), price);
        paymentInfo.setPayableResult(payableResult);
    }

    private void hideRechargeView() {
        if (rechargeInfoView != null) {
            rechargeInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * Buy-book, reward and buy-RDO orders never show the auto-set view whatever is requested;
     * other business types follow the flag, and nothing changes when the view or order is missing.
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

    /**
     * Refreshes the auto-set view with the current payment info, then keeps it hidden for orders
     * whose month type is 1.
     */
    protected void refreshPayAutoSetView() {
        if (payAutoSetView != null && paymentInfo != null) {
            payAutoSetView.refresh(paymentInfo);
            if (paymentInfo.getOrderInfo().getMonthType() == 1) {
                setPayAutoSetViewVisible(false);
            } else {
                setPayAutoSetViewVisible(true);
            }
        }
    }

    /**
     * Shows the recharge-in-progress tip on top after recomputing the payable result, then chooses
     * the bottom panel by business type.
     */
    private void showRechargingView(boolean isRechargingError) {
        //显示充值中页面
        updatePayableResult();
        // A new tip view is created on each call, and setTopView replaces whatever was on top.
        rechargeInfoView = new RechargingTipView(mContext, paymentInfo);
        setTopView(mView, rechargeInfoView);

        // 显示支付面板
        PaymentBusinessType type = paymentInfo.getOrderInfo().getPaymentBusinessType();
        // Book, single-book, reward and RDO purchases get the pay panel; other business types get
        // showPayPanel, which also refreshes the balance view.
        if (type == PaymentBusinessType.PAYMENT_BUSINESS_BUY_BOOK
                || type == PaymentBusinessType.PAYMENT_BUSINESS_BUY_SINGLE_BOOK
                || type == PaymentBusinessType.PAYMENT_BUSINESS_REWARD
                || type == PaymentBusinessType.PAYMENT_BUSINESS_BUY_RDO) {
            // 赞赏场合刷新失败时，隐藏充值中页面，直接展示支付页面
            if (isRechargingError && type == PaymentBusinessType.PAYMENT_BUSINESS_REWARD) {
                // Only a reward order whose refresh failed drops the tip, so the user lands
                // directly on the pay panel.
                hideRechargeView();
            }
            switchPayView(PaymentDialogViewType.PAYMENT_PAY_VIEW);
        } else {
            showPayPanel();
        }
    }

    /**
     * Monthly orders use the book name as the title, rewards a fixed tip string and all others the
     * generic buy text; no title is set when the order is missing.
     */
    protected void initTitleBar() {
        OrderInfo orderInfo = paymentInfo.getOrderInfo();
        if (orderInfo != null) {
            if (orderInfo.getPaymentBusinessType() == PaymentBusinessType.PAYMENT_BUSINESS_BUY_MONTHLY) {
                setTitleText(paymentInfo.getOrderInfo().getBookName());
            } else if (orderInfo.getPaymentBusinessType() == PaymentBusinessType.PAYMENT_BUSINESS_REWARD) {
                setTitleText(getContext().getString(R.string.monthlypay_mode_tip));
            } else {
                setTitleText(getContext().getString(R.string.payment_buy));
            }
        }

        // Applies showCloseIcon as set before the content view was built.
        setTitleBackVisible(false);
        setRightText(getContext().getString(R.string.payment_dialog_right_top_help_desc));
        setCloseVisible(showCloseIcon); //是否显示关闭按钮
        setOnRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallExternalListenerImpl != null) {
                    // The help text opens an activity through the external implementation with
                    // code 1002 and empty extras, and the action is tracked only when that
                    // implementation exists.
                    mCallExternalListenerImpl.openActivity(mContext, 1002, "", "");
                    StatisticsAgent.trackAction("ReadActivity", "r_dch");
                }
            }
        });
    }

    /**
     * Clears the bottom container and the dialog's bottom slot, then places each given view: a
     * PayStatePanel is updated and moved into the dialog's own bottom slot, any other view is
     * added to the bottom container.
     */
    private void setBottomViews(View parent, View... childs) {
        LinearLayout bottomLayout = (LinearLayout) parent.findViewById(R.id.payment_bottom_view);
        try {
            // Clearing first means each call fully replaces the previous bottom content instead of
            // stacking views.
            bottomLayout.removeAllViews();
            setBottomView(null);
            setBottomPanelShown(false);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        for (View view : childs) {
            // The panel is updated with the current payment info and click listener each time it
            // is placed, which is how price changes reach it.
            if (view instanceof PayStatePanel) {
                ((PayStatePanel) view).update(paymentInfo, payClickListener);
                setBottomView(view);
                setBottomPanelShown(true);
            } else {
                bottomLayout.addView(view);
            }
        }
        // Keeps taps on the bottom area from reaching views behind it.
        bottomLayout.setClickable(true);
    }

    /**
     * Replaces the top container's content with a single view and makes the container absorb taps.
     */
    protected void setTopView(View parent, View childs) {
        FrameLayout topLayout = (FrameLayout) parent.findViewById(R.id.payment_top_view);
        try {
            topLayout.removeAllViews();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        topLayout.addView(childs);
        topLayout.setClickable(true);
    }

    /**
     * @param isRechargingError 为 true 时，检查用户信息失败不显示网络错误页面
     */
    private void showRechargeView(final boolean isRechargingError) {

        // Switching to recharge type changes how later balance refreshes, view switches and
        // dismiss statistics behave.
        paymentInfo.setPaymentType(PaymentType.PAYMENT_RECHARGE_TYPE);
        // Fetches the user message first so the balance used for the recharge amount is current.
        if (mCallExternalListenerImpl != null) {
            mCallExternalListenerImpl.getUserMessage(balanceListener);
        }

        float currentBalance = !TextUtils.isEmpty(balance) ? Float.parseFloat(balance) : 0;
        String price = paymentInfo.getOrderInfo().getPrice();
        float payPrice = !TextUtils.isEmpty(price) ? Float.parseFloat(price) : 0;
        // Amount still needed is price minus balance minus bean price, rounded to two places; for
        // price 12.5, balance 3 and bean price 2 the text becomes 7.5.
        float recharge = payPrice - currentBalance - paymentInfo.getOrderInfo().getBeanPrice();
        float rechargeAmount = NetworkUtils.round(recharge, 2);

        // A new recharge view is built on each call and replaces the old one in the bottom area.
        rechargeView = new RechargeView(mContext, null, paymentInfo, mCallExternalListenerImpl);
        rechargeView.setModeText(String.valueOf(rechargeAmount));
        rechargeView.setPaymentListener(paymentListener);
        // Connects recharge events to dialog actions: retry, mode selection, loading end, login
        // state and final result.
        rechargeView.setRechargeListener(new PaymentFlowAdapter() {

            @Override
            public void onRetryClicked() {
                retryRecharge();
            }

            @Override
            public void onPaymentInfoReady(BookBuyInfo info, PaymentInfo paymentInfo) {
                rechargeView.handleModeClick(info);
            }

            // Only the end of loading is handled: the dialog and the loading indicator are both
            // closed.
            @Override
            public void setLoading(boolean isShow) {
                if (!isShow) {
                    dismiss();
                    hideLoadingDailog();
                }
            }

            // When the recharge flow closes while logged in on an Activity, the login state is
            // passed on with success code 201 and the dialog closes; when it closes otherwise and
            // isRechargingError is false, the error screen is shown.
            @Override
            public void onStateChanged(boolean open, final boolean isLoggedIn) {

                if (!open && isLoggedIn && (mContext instanceof Activity)) {
                    if (mCallExternalListenerImpl != null) {
                        mCallExternalListenerImpl.getUserMessage(new UserSessionAdapter() {

                            @Override
                            public boolean isLoggedIn() {
                                return isLoggedIn;
                            }

                            @Override
                            public int getSuccessCode() {
                                return 201;
                            }
                        });
                    }
                    dismiss();
                } else if (!open && !isRechargingError) {
                    //检查用户信息接口报错，显示重试页面
                    setDialogWidth(CommonUtils.dip2px(getContext(), dialogWidth));
                    // The error screen is shown in place of the panel at a fixed width.
                    setPanelVisible(false);
                    if (rechargeView.getNetworkErrorView() != null) {
                        rechargeView.getNetworkErrorView().show();
                    }
                }
            }

            @Override
            public void onPaymentResult(boolean success, boolean isAutoBuy, PaymentInfo paymentInfo) {
                // Both outcomes report a BookInfo2 of type 3; success also carries the auto-buy
                // flag and this dialog's payment info rather than the callback's argument.
                if (success) {
                    if (paymentListener != null) {
                        BookInfo2 bookInfo = new BookInfo2();
                        bookInfo.setType(3);
                        bookInfo.setAutoBuy(isAutoBuy);
                        paymentListener.onSuccess(bookInfo, PaymentDialog.this.paymentInfo);
                    }
                } else {
                    if (paymentListener != null) {
                        BookInfo2 bookInfo = new BookInfo2();
                        bookInfo.setType(3);
                        paymentListener.onFail(bookInfo);
                    }
                }
            }
        });

        // The auto-set view is hidden while the recharge view fills the bottom area.
        setPayAutoSetViewVisible(false);
        setBottomViews(mView, rechargeView);

        // 充值页面埋点上报
        if (paymentInfo.getOrderInfo() != null &&
                (paymentInfo.getOrderInfo().getPaymentBusinessType() == PaymentBusinessType.PAYMENT_BUSINESS_BUY_BOOK
                        || paymentInfo.getOrderInfo().getPaymentBusinessType() == PaymentBusinessType.PAYMENT_BUSINESS_BUY_SINGLE_BOOK)) {
            // Recharge-page statistics are reported only for book and single-book purchases; the
            // extra source value is sent only when the source is ps.
            EventStatistics.onEvent("402");

            EntrManager.reportAction(mContext.getClass().getSimpleName(), "rc_pay"
                    , EntrManager.getSource(), "", "",
                    "ps".equals(EntrManager.getSource()) ? EntrManager.getSourceExtra() : "");
        }
    }

    private void retryRecharge() {
        // Without a network only a toast is shown; otherwise the error screen is closed and the
        // recharge view is rebuilt with a fresh balance.
        if (!NetworkUtils.isNetworkConnected(mContext)) {
            ToastUtils.showToast(getContext().getString(R.string.net_error_text));
        } else {
            if (rechargeView.getNetworkErrorView() != null) {
                rechargeView.getNetworkErrorView().dismiss();
            }
            showRechargeView(false);
        }
    }

    private void initPayClickListener() {
        // Created once and reused, so repeated monthly setup keeps the same listener instance.
        if (payClickListener == null) {
            payClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onCancelClick();
                }
            };
        }
    }

    /**
     * Empty hook for subclasses; called when the pay panel's click listener fires for monthly
     * purchases.
     */
    protected void onCancelClick() {

    }

    private View getPayPanelView() {
        return payPanelView;
    }

    /**
     * Refreshes CommonView's balance and leaves its recharge layout, puts the pay panel at the
     * bottom, then runs the recharge-view branch of switchPayView, which only updates the amount
     * when the type is recharge.
     */
    private void showPayPanel() {
        if (commonView != null) {
            commonView.updateBalanceView();
            commonView.refreshRechargeLayout(false);
        }
        setBottomViews(mView, payPanelView);
        switchPayView(PaymentDialogViewType.PAYMENT_RECHARGE_VIEW);
    }

    private void showBatchItems() {

        // The batch selector is created once and reused; its orientation comes from the payment
        // view data.
        if (batchItemsView == null) {
            PaymentViewData viewData = paymentInfo.getPaymentViewData();
            batchItemsView = new BatchItemsView(mContext, paymentInfo, mCallExternalListenerImpl, 0, viewData.isVertical());
        }

        // Listener and top placement are reapplied on each call, so calling this again restores
        // the selector on top.
        batchItemsView.setOnBatchItemClickListener(this);
        setTopView(mView, batchItemsView);
    }

    /**
     * Applies the tapped batch: records its type on the benefits info, clears any ticket
     * deduction, lets CommonView recompute, then rebuilds the pay panel and auto-set view.
     */
    @Override
    public void onBatchItemClick(WrapChapterBatchBarginInfo.ChapterBatch chapterBatch) {
        if (chapterBatch == null || paymentInfo == null) {
            return;
        }

        OrderInfo orderInfo = paymentInfo.getOrderInfo();
        BatchBenefitsInfo benefitsInfo = orderInfo.getBatchBenefitsInfo();
        if (benefitsInfo != null) {
            benefitsInfo.setChapterBatchType(chapterBatch.getType());
        }

        // The previous ticket deduction belongs to the old selection, so it is cleared before the
        // new batch is applied.
        orderInfo.setTicketDeductPrice("");
        if (commonView != null) {
            commonView.updateBalanceView();
            commonView.applyChapterBatch(chapterBatch);
        }

        setBottomViews(mView, getPayPanelView());

        //刷新包月信息
        refreshPayAutoSetView();
    }

    private void resetDouTicketBenefits(OrderInfo orderInfo, PrivilegeMatchResultInfo.PrivilegeMatchResult data) {
        // Acts only when the result code equals defaultCode and the current benefits came from a
        // dou ticket (flag 1); any other result leaves the selection alone.
        if (TextUtils.equals(defaultCode, data.getCode())
                && orderInfo.getBatchBenefitsInfo() != null
                && orderInfo.getBatchBenefitsInfo().getIsFromDouTicket() == 1) {
            if (!TextUtils.isEmpty(data.getMsg())) {
                ToastUtils.showToast(data.getMsg());
            }

            // Drops the bean selection and resets the flag to its default so the order no longer
            // counts as using a dou ticket.
            orderInfo.setBeanList(null);
            orderInfo.getBatchBenefitsInfo().setIsFromDouTicket(douTicketFlagDefault);
        }
    }


    /**
     * Receives buy events from the pay panel and turns them into loading display and
     * PaymentListener calls.
     */
    private BuyResultAdapter payStateListener = new BuyResultAdapter() {

        // PAYMENT_MIGU_BOOK_TYPE books report onStart and keep the dialog open; others close the
        // dialog and show a loading message chosen by whether the order is monthly.
        @Override
        public void onBuyStart() {
            // 咪咕书籍直接回调 onStart，不显示 loading
            if (paymentListener != null && paymentInfo != null && PaymentBookType.PAYMENT_MIGU_BOOK_TYPE == paymentInfo.getPaymentBookType()) {
                paymentListener.onStart();
            } else {
                dismiss();
                if (paymentInfo.getOrderInfo() != null && paymentInfo.getOrderInfo().getPaymentBusinessType() == PaymentBusinessType.PAYMENT_BUSINESS_BUY_MONTHLY) {
                    showLoadingDialog(mContext.getString(R.string.payment_dialog_buy_monthly_tip));
                } else {
                    showLoadingDialog(mContext.getString(R.string.bookcontent_order_loading));
                }
            }
        }

        // A successful buy is reported as type 2 with the returned chapter info, then any server
        // message is toasted and the loading indicator hidden; nothing is reported when the
        // response or its result is null.
        @Override
        public void onRequestSucceeded(NetResponse<BuyBookInfo> response, Object callbackArgs) {
            if (paymentListener != null && response != null && response.getResult() != null) {
                BookInfo2 bookInfo = new BookInfo2();
                bookInfo.setType(2);
                bookInfo.setChapterInfo(response.getResult().getChapterInfo());
                paymentListener.onSuccess(bookInfo, paymentInfo);
                handleFailMessage(response.getMsg());
            }

        }

        // A failed request is reported through onSuccess with type 1, and the server message is
        // shown when a response exists.
        @Override
        public void onRequestFailed(NetResponse<BuyBookInfo> response, Object callbackArgs) {
            if (paymentListener != null) {
                BookInfo2 bookInfo = new BookInfo2();
                bookInfo.setType(1);
                paymentListener.onSuccess(bookInfo, paymentInfo);
                if (response != null) {
                    handleFailMessage(response.getMsg());
                }
            }
        }

        // Always hides the loading indicator; PAYMENT_MIGU_BOOK_TYPE books report onFail with
        // null, other books report the error code and message, or only toast the message when no
        // listener is set.
        @Override
        public void onBuyInfoLoaded(BuyErrorInfo failInfo) {
            hideLoadingDailog();
            LogUtils.info(TAG, "failInfo is null=" + (failInfo == null) + ",paymentListener is null=" + (paymentListener == null));
            if (paymentListener != null && paymentInfo != null && PaymentBookType.PAYMENT_MIGU_BOOK_TYPE == paymentInfo.getPaymentBookType()) {
                paymentListener.onFail(null);
            } else if (failInfo != null) {
                if (paymentListener != null) {
                    BookInfo2 bookInfo = new BookInfo2();
                    bookInfo.setErrorCode(failInfo.getErrorCode());
                    bookInfo.setMessage(failInfo.getFailMessage());
                    paymentListener.onFail(bookInfo);
                } else {
                    if (!TextUtils.isEmpty(failInfo.getFailMessage())) {
                        ToastUtils.showToast(failInfo.getFailMessage());
                    }
                }

            }
        }
    };


    /**
     * Creates the loading dialog once, not cancellable by back, and reuses it for later messages.
     */
    private void showLoadingDialog(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog((Activity) mContext);
            loadingDialog.setCancelableByBack(false);
        }

        loadingDialog.showMessage(msg);
    }

    /**
     * Dismissal is posted to the UI thread so network callbacks may call this from any thread.
     */
    private void hideLoadingDailog() {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Hides the loading indicator and toasts the message only when it is non-empty.
     */
    private void handleFailMessage(String msg) {
        hideLoadingDailog();
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showToast(msg);
        }
    }

    /**
     * Reports the start of a balance refresh: one event by pay mode (1 versus other), one tracked
     * action, and one event by whether the type is recharging.
     */
    private void reportRefreshBalanceStart() {
        LogUtils.debug(TAG, "【paymentDialog】onRefreshBalanceStart");
        if (paymentInfo.getOrderInfo().getPayMode() == 1) {
            EventStatistics.onEvent("156");
        } else {
            EventStatistics.onEvent("163");
        }
        StatisticsAgent.trackAction("ReadActivity", "r_r49");

        if (paymentInfo.getPaymentType() == PaymentType.PAYMENT_RECHARGING_TYPE) {
            EventStatistics.onEvent("428");
        } else {
            EventStatistics.onEvent("72");
        }
    }

    /**
     * Decides the screen after a balance refresh: buy, batch and monthly types drop the recharge
     * tip and show the pay panel; recharging rebuilds the tip in error mode; recharge recomputes
     * the payable result and amount.
     */
    protected void onRefreshBalanceFinished() {
        LogUtils.debug(TAG, "【paymentDialog】onRefreshBalanceFinished: paymentType=" + paymentInfo.getPaymentType());
        if (paymentInfo.getPaymentType() == PaymentType.PAYMENT_BUY_TYPE || paymentInfo.getPaymentType() == PaymentType.PAYMENT_BUY_BATCH_TYPE) {
            hideRechargeView();
            switchPayView(PaymentDialogViewType.PAYMENT_PAY_VIEW);
        } else if (paymentInfo.getPaymentType() == PaymentType.PAYMENT_BUY_MONTHLY_TYPE) {

            hideRechargeView();
            switchPayView(PaymentDialogViewType.PAYMENT_PAY_VIEW);
        } else if (paymentInfo.getPaymentType() == PaymentType.PAYMENT_RECHARGING_TYPE) {
            // Passing true lets a reward order fall back to the pay panel without the tip.
            showRechargingView(true);
        } else if (paymentInfo.getPaymentType() == PaymentType.PAYMENT_RECHARGE_TYPE) {
            if (mCallExternalListenerImpl != null) { //刷新充值页面和充值余额
                mCallExternalListenerImpl.getUserMessage(balanceListener);
            }

            // Empty balance and price strings count as 0, the same defaults used by the other
            // calculations.
            float currentBalance = 0;
            if (!TextUtils.isEmpty(balance)) {
                currentBalance = Float.parseFloat(balance);
            }

            float price = 0;
            String priceStr = paymentInfo.getOrderInfo().getPrice();
            if (!TextUtils.isEmpty(priceStr)) {
                price = Float.parseFloat(priceStr);
            }

            PayableResult payableResult = PaymentCalculator.calculate(currentBalance, paymentInfo.getOrderInfo().getBeanPrice(), price);
            paymentInfo.setPayableResult(payableResult);
            LogUtils.debug(TAG, "【paymentDialog】onRefreshBalanceFinished: getPayable=" + payableResult.getPayable());
            // A payable result of 1 means the balance now covers the order, so the pay panel
            // replaces the recharge view and the auto-set view may show.
            if (payableResult.getPayable() == 1) {
                setBottomViews(mView, payPanelView);
                setPayAutoSetViewVisible(true);
            } else {
                setPayAutoSetViewVisible(false);
            }

            // The amount text uses the same formula as showRechargeView; with price 10, balance 10
            // and bean price 0 it shows 0.0.
            if (rechargeView != null) {
                float recharge = price - currentBalance - paymentInfo.getOrderInfo().getBeanPrice();
                float rechargeAmount = NetworkUtils.round(recharge, 2);
                rechargeView.setModeText(String.valueOf(rechargeAmount));
            }
        }
    }


    /**
     * Subclasses may override; the default only updates an existing recharge view and ignores an
     * empty title.
     */
    protected void updateRechargeAmount(String title) {
        if (rechargeView != null && !TextUtils.isEmpty(title)) {
            rechargeView.setModeText(title);
        }
    }

    /**
     * Opens the bean-list dialog with the latest balance string and chapter batches; its privilege
     * results flow through the shared match listener.
     */
    protected void showBatchPaymentDialog(List<ChapterBatchBeanInfo> leftBeanList, List<ChapterBatchBeanInfo> middleBeanList) {
        // 获取用户信息，更新用户余额
        if (mCallExternalListenerImpl != null) {
            mCallExternalListenerImpl.getUserMessage(balanceListener);
        }

        BeanListPresenter beanListPresenter = new BeanListPresenter(mContext, leftBeanList, middleBeanList, paymentInfo, balance);
        // Any view request from the bean dialog leads to showPayPanel, whatever view type is asked
        // for.
        beanListPresenter.setPaymentDialogInsideListener(new PaymentDialogAdapter() {

            @Override
            public void showMessage(boolean isShow, String content) {
                if (isShow) {
                    showLoadingDialog(content);
                } else {
                    hideLoadingDailog();
                }
            }

            @Override
            public void showDialogView(PaymentDialogViewType viewType) {
                showPayPanel();
            }

        });
        beanListPresenter.setPrivilegeMatchInfoListener(privilegeMatchListener);
        beanListPresenter.showBeanDialog();
    }


    /**
     * Puts CommonView into its recharge layout and hides privilege, dou ticket and batch selector
     * content; the batch selector is hidden only while CommonView exists.
     */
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
     * Replaces the shared payment info; views already built keep the object they received earlier.
     */
    public void setPaymentInfo(PaymentInfo paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    public PaymentInfo getPaymentInfo() {
        return paymentInfo;
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    /**
     * Tells the listener the dialog is no longer showing, and reports a return event only for the
     * recharging type.
     */
    @Override
    protected void onDialogDismiss() {
        super.onDialogDismiss();
        //设置页面dismiss回调
        if (paymentListener != null) {
            paymentListener.isDialogShowing(false);
        }
        //统计返回
        if (paymentInfo.getPaymentType() == PaymentType.PAYMENT_RECHARGING_TYPE) {
            EventStatistics.onEvent("430");
        }
    }

    /**
     * Tells the listener the dialog is showing after the base class has shown it.
     */
    @Override
    protected void onDialogShow() {
        super.onDialogShow();
        //设置页面show回调
        if (paymentListener != null) {
            paymentListener.isDialogShowing(true);
        }
    }

    @Override
    protected boolean onKeyEvent(int keyCode, KeyEvent event) {
        //回调按键事件
        if (paymentListener != null) {
            paymentListener.onClick(keyCode, event);
        }
        // Returning false leaves the key unconsumed after forwarding it to the listener.
        return false;
    }

    /**
     * Routes a requested view type: pay view rebuilds the bottom area with the pay panel, recharge
     * view refreshes the amount text only for recharge type with an existing recharge view,
     * auto-buy view refreshes the auto-set view.
     */
    private void switchPayView(PaymentDialogViewType viewType) {
        float currentBalance;
        float price;
        switch (viewType) {
            case PAYMENT_PAY_VIEW:
                setBottomViews(mView, payPanelView);
                break;
            case PAYMENT_RECHARGE_VIEW:
                if (paymentInfo.getPaymentType() == PaymentType.PAYMENT_RECHARGE_TYPE && rechargeView != null) {
                    if (mCallExternalListenerImpl != null) { //刷新充值页面和充值余额
                        mCallExternalListenerImpl.getUserMessage(balanceListener);
                    }

                    currentBalance = 0;
                    if (!TextUtils.isEmpty(balance)) {
                        currentBalance = Float.parseFloat(balance);
                    }

                    price = 0;
                    String priceStr = paymentInfo.getOrderInfo().getPrice();
                    if (!TextUtils.isEmpty(priceStr)) {
                        price = Float.parseFloat(priceStr);
                    }

                    // Same amount formula as showRechargeView; price 6, balance 1.25 and bean
                    // price 0 give 4.75.
                    float recharge = price - currentBalance - paymentInfo.getOrderInfo().getBeanPrice();
                    float rechargeAmount = NetworkUtils.round(recharge, 2);
                    rechargeView.setModeText(String.valueOf(rechargeAmount));
                }

                break;
            case PAYMENT_AUTO_BUY_VIEW:
                refreshPayAutoSetView();
                break;
            default:
                break;
        }
    }

    /**
     * Reports one dialog-show action each time the content view is created.
     */
    private void reportDialogShow() {
        StatisticsAgent.trackAction("ReadActivity", "by_dg");
    }
}
