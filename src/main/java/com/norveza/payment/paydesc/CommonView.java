/*
 * Renders the shared part of a payment dialog: the order price and discount, the user's balance,
 * the vouchers (beans) set against the price, the member-privilege row and the recharge row, each
 * chosen by book type, business type and payment type. setPaymentInfo and
 * setCallExternalListenerImpl have to come before init, because setupView only builds the
 * presenter when paymentInfo is set, and it hands the presenter the external listener as it stands
 * then. setupView inflates and binds the layout, applies benefits, fills every row and starts a
 * balance refresh. That refresh reports back through mHandler into handleMessage, which redraws
 * the rows. The shared OrderInfo is edited in place: selected beans, prices, balance and payable
 * results.
 */
package com.norveza.payment.paydesc;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.android.app.AppContext;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.DisplayUtils;
import com.norveza.base.common.UiHandler;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.EventStatistics;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.bean.BalanceUserInfo;
import com.norveza.bean.ChapterBatchBeanInfo;
import com.norveza.bean.WrapChapterBatchBarginInfo;
import com.norveza.payment.R;
import com.norveza.payment.bean.BuyFromType;
import com.norveza.payment.bean.MemberBenefitsInfo;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PayableResult;
import com.norveza.payment.bean.PaymentBookType;
import com.norveza.payment.bean.PaymentBusinessType;
import com.norveza.payment.bean.PaymentDialogViewType;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.bean.PaymentType;
import com.norveza.payment.bean.PaymentViewData;
import com.norveza.payment.listener.CallExternalListenerImpl;
import com.norveza.payment.listener.PaymentDialogAdapter;
import com.norveza.payment.listener.UserSessionAdapter;
import com.norveza.payment.memberprivilege.view.PrivilegeView;
import com.norveza.payment.migu.MiguRechargeConfig;
import com.norveza.payment.migu.MiguTipDialog;
import com.norveza.payment.model.PaymentCalculator;
import com.norveza.skin.utils.SkinUtils;

import java.util.List;

/**
 * Handles its own clicks through onClick and gets balance-request results as Messages in
 * handleMessage, because mHandler is built with this object as its callback.
 */
public class CommonView extends LinearLayout implements View.OnClickListener
        , UiHandler.HandlerCallback {

    private final String TAG = "CommonView";

    /**
     * Created only in setupView and only when paymentInfo is already set. It supplies the voucher
     * list, the balance request and the payability check.
     */
    private CommonPresenter mCommonPresenter;

    /**
     * Shared, mutable model. Several methods write back into its OrderInfo: the bean list, bean
     * price, price, chapter count, balance and payable result. Other holders of the same object
     * see those changes.
     */
    private PaymentInfo paymentInfo;

    /**
     * Set by casting the context given to setupView. That context must be an Activity, and
     * getString, skin colouring and the tip dialog all need this field, so none of them work
     * before setupView.
     */
    private Activity mContext;

    private RelativeLayout secondLayout;

    private RelativeLayout douTicketContent;

    private TextView secondTitle;

    private TextView batchBeanRemindText;

    private TextView batchBeanDetailText;

    private View batchBeanDetailLine;

    private LinearLayout commonDouLayout;

    private TextView secondBalance;

    private RelativeLayout rechargeLayout;

    private ImageView orderTipIcon;

    private RelativeLayout orderTipLayout;

    private TextView rechargeTitle;

    private TextView rechargeDetail;

    private RelativeLayout paymentLayout;

    private PrivilegeView privilegeView;

    private RelativeLayout batchBeanContent;

    private RelativeLayout paymentOrderLayout;

    private View paymentOrderLayoutLine;

    private TextView orderDescText;

    private TextView orderPriceText;

    private TextView orderDiscountText;

    private TextView orderDividingLine;

    private View horizontalLine;

    private View commonLineTop;

    private View secondRefreshView;

    private View secondLineTop;

    /**
     * 默认为0
     */
    private final String defaultBalance = "0";

    /**
     * Written only by balanceListener. It stays null until that listener first fires, and null or
     * empty is shown as "0". Readers call getUserMessage first and then read this field, so they
     * see a fresh value only if the callback ran before getUserMessage returned.
     */
    private String userBalance;

    /**
     * Optional dialog-level listener; every use below checks it for null first.
     */
    private PaymentDialogAdapter paymentDialogListener;

    /**
     * Only stores the model and redraws nothing. Call it before init so that a presenter is
     * created, or use updatePaymentInfo to redraw the balance afterwards.
     */
    public void setPaymentInfo(PaymentInfo paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    /**
     * Source of the user's balance through getUserMessage. setupView passes it to the presenter,
     * so setting it after init does not reach the presenter.
     */
    private CallExternalListenerImpl mCallExternalListenerImpl;

    /**
     * Passed to the presenter's balance request so that results come back on the UI thread as
     * messages with the codes handled in handleMessage.
     */
    private Handler mHandler = new UiHandler(this);

    /**
     * Constructor used when inflating from XML; no child views exist until init or setupView runs.
     */
    public CommonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every handled code stops the spinner that refreshBalance started: 1 redraws the balance text
     * and title, 2 only logs, and 6 also recomputes payability. Any other code is ignored, so the
     * spinner keeps turning.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                setRefreshAnimation(false);
                refreshBalanceText();
                break;
            case 2:
                setRefreshAnimation(false);
                LogUtils.w(TAG, "refresh blance of user is fail by no network.");
                break;
            case 6:
                setRefreshAnimation(false);
                refreshBalanceAndPayable();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (R.id.payment_layout == id) {
            onPaymentClick();
        } else if (R.id.order_tip_icon == id) {
            // The tip icon opens a fresh dialog on each click; nothing is kept between clicks.
            final MiguTipDialog miguTipDialog = new MiguTipDialog(mContext);
            miguTipDialog.show();
        } else if (R.id.buy_batch_bean_content == id) {
            // Click listeners are bound only by refreshAll, and setupView runs that only when
            // paymentInfo is non-null, so this click cannot come before a model is set.
            OrderInfo orderInfo = paymentInfo.getOrderInfo();
            /* 使用特权购买时无需选择书券 */
            if (orderInfo.isUseBookBenefitsBuy() || orderInfo.isUseSingleChapterBenefitsBuy()) {
                ToastUtils.showToast(getString(R.string.privilege_no_need_douticket));
                return;
            }

            if (paymentDialogListener != null) {
                // The bean list is rebuilt from the current model before it is read, so the list
                // handed on matches any privilege or batch changes made since the last click.
                mCommonPresenter.initBeanList(paymentInfo);
                paymentDialogListener.onBatchChaptersChanged(
                        mCommonPresenter.getBeanList(),
                        mCommonPresenter.processBeanList(mCommonPresenter
                                .getBeanList()));
                StatisticsAgent.addEvent(
                        "ReadActivity",
                        "r_c_bde1",
                        null);
            }
        }
    }

    /**
     * Always asks for the expanded balance display; use setupView to pass false.
     */
    public void init(Context context, boolean isVerticalMode) {
        setupView(context, isVerticalMode, true);
    }

    /**
     * Each call inflates the layout again and attaches it to this view, so it is meant to run once
     * per instance.
     */
    public void setupView(Context context, boolean isVerticalMode, boolean needExpandShowAgainst) {
        // Throws ClassCastException if the context is not an Activity.
        mContext = (Activity) context;

        View containerView = LayoutInflater.from(context).inflate(R.layout.view_payment_dialog_common,
                this,
                true);

        bindViews(containerView);

        // Without a model, the views are bound but no presenter, click listeners or content are
        // set up.
        if (paymentInfo != null) {
            mCommonPresenter = new CommonPresenter(context.getApplicationContext(),
                    mCallExternalListenerImpl);
            initBenefits();
            refreshAll(isVerticalMode, needExpandShowAgainst);
        }
    }

    private void bindViews(View containerView) {
        commonDouLayout = (LinearLayout) containerView.findViewById(R.id.payment_common_dou);
        horizontalLine = containerView.findViewById(R.id.horizontal_line);

        secondLayout = (RelativeLayout) containerView.findViewById(R.id.payment_common_second_layout);
        commonLineTop = containerView.findViewById(R.id.common_line_top);
        secondTitle = (TextView) containerView.findViewById(R.id.payment_common_second_title);
        secondBalance = (TextView) containerView.findViewById(R.id.payment_common_second_balance);
        secondLineTop = containerView.findViewById(R.id.line_top_second);

        orderTipLayout = (RelativeLayout) containerView.findViewById(R.id.order_tip);
        orderTipIcon = (ImageView) containerView.findViewById(R.id.order_tip_icon);

        douTicketContent = (RelativeLayout) containerView.findViewById(R.id.payment_common_dou_ticket_content);

        batchBeanRemindText = (TextView) containerView.findViewById(R.id.buy_batch_bean_remind_text);

        batchBeanContent = (RelativeLayout) containerView.findViewById(R.id.buy_batch_bean_content);
        batchBeanDetailText = (TextView) containerView.findViewById(R.id.buy_batch_bean_detail_text);
        batchBeanDetailLine = containerView.findViewById(R.id.buy_batch_bean_detail_line);

        rechargeLayout = (RelativeLayout) containerView
                .findViewById(R.id.payment_common_recharge_layout);

        rechargeTitle = (TextView) containerView
                .findViewById(R.id.payment_common_recharge_title);

        rechargeDetail = (TextView) containerView
                .findViewById(R.id.payment_common_recharge_detail);

        secondRefreshView =  containerView.findViewById(R.id.payment_common_second_refresh_View);

        paymentLayout = (RelativeLayout) containerView.findViewById(R.id.payment_layout);
        privilegeView = (PrivilegeView) containerView.findViewById(R.id.privilegeView);

        paymentOrderLayout = (RelativeLayout) containerView.findViewById(R.id.payment_order_layout);
        paymentOrderLayoutLine = containerView.findViewById(R.id.payment_order_layout_line);

        orderDescText = (TextView) containerView.findViewById(R.id.payment_order_desc);
        orderPriceText = (TextView) containerView.findViewById(R.id.payment_order_price);

        orderDividingLine = (TextView) containerView.findViewById(R.id.payment_order_dividing_line);
        orderDiscountText = (TextView) containerView.findViewById(R.id.payment_order_discount);
    }

    /**
     * Orientation is applied first because the later steps assume the layout params it sets. The
     * balance refresh only starts here: on the non-isMiguBook path its result comes later through
     * the handler, while the rows below draw from what the model already holds. Click and
     * privilege listeners are attached last, once the views have content.
     */
    private void refreshAll(boolean verticalMode, boolean needExpandShowAgainst) {
        setIsVerticalMode(verticalMode);
        applyNightMode();
        refreshBalance(needExpandShowAgainst, mHandler);

        /* 支付信息 */
        updateOrderInfoView();
        /* 账户余额 */
        updateBalanceView();
        /* 特权信息 */
        updatePrivilegeView();
        /* 批量书券信息 */
        addBatchBargainInfo();

        bindClickListeners();

        bindPrivilegeListener();
    }

    /**
     * Redraws only the balance and total price and updates visibility. The order, privilege and
     * bargain rows are left as they were. monthType 0 shows this view, 1 hides it, and any other
     * value leaves visibility unchanged.
     */
    public void updatePaymentInfo(PaymentInfo paymentInfo) {
        setPaymentInfo(paymentInfo);
        /* 账户余额 */
        updateBalanceView();

        if (paymentInfo != null && paymentInfo.getOrderInfo() != null) {
            int monthType = paymentInfo.getOrderInfo().getMonthType();
            if (monthType == 0) {
                setVisibility(VISIBLE);
            } else if (monthType == 1) {
                setVisibility(GONE);
            }
        }
    }

    /**
     * Vertical mode stacks the balance and voucher rows at full width. Horizontal mode gives each
     * a width of 0 and weight 1, so they split the row equally.
     */
    private void setIsVerticalMode(boolean verticalMode) {
        if (verticalMode) {
            commonDouLayout.setOrientation(VERTICAL);
        } else {
            commonDouLayout.setOrientation(HORIZONTAL);
        }

        horizontalLine.setVisibility(verticalMode ? View.GONE : View.VISIBLE);
        commonLineTop.setVisibility(verticalMode ? View.VISIBLE : View.GONE);
        batchBeanDetailLine.setVisibility(verticalMode ? View.VISIBLE : View.GONE);

        LinearLayout.LayoutParams douNumLayoutParams = (LinearLayout.LayoutParams) secondLayout.getLayoutParams();
        douNumLayoutParams.width = verticalMode ? LayoutParams.MATCH_PARENT : DisplayUtils.dip2px(getContext(), 0);
        douNumLayoutParams.weight = verticalMode ? 0 : 1;
        secondLayout.setLayoutParams(douNumLayoutParams);

        LinearLayout.LayoutParams douTicketLayoutParams = (LinearLayout.LayoutParams) douTicketContent.getLayoutParams();
        douTicketLayoutParams.width = verticalMode ? LayoutParams.MATCH_PARENT : DisplayUtils.dip2px(getContext(), 0);
        douTicketLayoutParams.weight = verticalMode ? 0 : 1;
        douTicketContent.setLayoutParams(douTicketLayoutParams);

        LinearLayout.LayoutParams lineLayoutParams = (LinearLayout.LayoutParams) secondLineTop.getLayoutParams();
        lineLayoutParams.width = verticalMode ? LayoutParams.MATCH_PARENT : DisplayUtils.dip2px(getContext(),
                1);
        lineLayoutParams.height = verticalMode ? 1 : DisplayUtils.dip2px(getContext(),
                20);
        secondLineTop.setLayoutParams(lineLayoutParams);
    }

    /**
     * Drops the top line's left indent so that it spans from the left edge.
     */
    public void resetLineMargin() {
        LinearLayout.LayoutParams lineLayoutParams = (LinearLayout.LayoutParams) commonLineTop.getLayoutParams();
        lineLayoutParams.leftMargin = 0;
        commonLineTop.setLayoutParams(lineLayoutParams);
    }

    /**
     * The listener reaches privilegeView only if bindViews has already run; set before init, it is
     * stored only here.
     */
    public void setPaymentDialogInsideListener(PaymentDialogAdapter listener) {
        this.paymentDialogListener = listener;
        if (privilegeView != null) {
            privilegeView.setPaymentDialogInsideListener(listener);
        }
    }

    public void setCallExternalListenerImpl(CallExternalListenerImpl listener) {
        mCallExternalListenerImpl = listener;
    }

    /**
     * privilegeView is assigned in bindViews, so this must be called after init.
     */
    public void setPrivilegeMatchInfoListener(PrivilegeView.MatchResultListener listener) {
        privilegeView.setPrivilegeMatchInfoListener(listener);
    }

    /**
     * For isMiguBook() books the price line uses the current price. For other books it shows the
     * original (pre-discount) price when one is present and the current price as a total
     * otherwise, then updates the discount badge. The business-type step runs last and can
     * overwrite these texts.
     */
    private void updateOrderInfoView() {
        if (null == paymentInfo) {
            return;
        }

        final OrderInfo orderInfo = paymentInfo.getOrderInfo();
        if (null == orderInfo) {
            return;
        }

        if (isMiguBook()) {
            secondTitle.setText(getString(R.string.payment_common_user_migu_balance));
            orderPriceText.setText(String.format(getString(R.string.payment_dialog_migu_order_price), orderInfo.getPrice()));
        } else {
            secondTitle.setText(getString(R.string.payment_common_user_balance));
            if (TextUtils.isEmpty(orderInfo.getOriginalPrice())) {
                orderPriceText.setText(String.format(getString(R.string.payment_dialog_norveza_total_order_price), orderInfo.getPrice()));
            } else {
                orderPriceText.setText(String.format(getString(R.string.payment_dialog_order_price), orderInfo.getOriginalPrice()));
            }
            showDiscount(orderInfo);
        }

        updateOrderByBusinessType(orderInfo);
    }

    private void updateOrderByBusinessType(OrderInfo orderInfo) {
        PaymentBusinessType businessType = orderInfo.getPaymentBusinessType();
        // Switching on a null business type throws NullPointerException, so OrderInfo must always
        // carry one. Any type not listed goes to the chapter or book purchase layout.
        switch (businessType) {
            case PAYMENT_BUSINESS_REWARD:
                setPaymentOrderLayoutVisibility(View.VISIBLE);
                orderDividingLine.setVisibility(View.GONE);
                orderDiscountText.setVisibility(View.GONE);
                orderDescText.setText(R.string.payment_dialog_reward_price_tip);
                // Reward orders always show the current price as a total, replacing any
                // original-price text set earlier.
                orderPriceText.setText(AppContext.getAppContext().getString(R.string.payment_dialog_norveza_total_order_price,
                        orderInfo.getPrice()));
                setRewardTitle(orderDescText);
                setRewardTitle(rechargeTitle);
                break;
            case PAYMENT_BUSINESS_BUY_MONTHLY:
                if (paymentInfo != null && paymentInfo.getOrderInfo() != null) {
                    int monthType = paymentInfo.getOrderInfo().getMonthType();
                    if (monthType == 0) {
                        setVisibility(VISIBLE);
                    } else if (monthType == 1) {
                        setVisibility(GONE);
                    }
                }
                // Monthly orders show their price in the recharge row, coloured by whether it is
                // zero.
                rechargeDetail.setText(AppContext.getAppContext().getString(R.string.payment_dialog_order_price,
                        orderInfo.getPrice()));
                updateBalanceColor(orderInfo.getPrice(), rechargeDetail);
                break;
            case PAYMENT_BUSINESS_LIVE_GIFT:
                updateLiveGiftView();
                break;
            default:
                updateBatchBookOrder(orderInfo);
                break;

        }
    }

    /**
     * payMode 1 shows the whole-book price label. A batch purchase hides the order row unless it
     * came from batch download, and labels it with the chapter count; for example, 30 chapters
     * from FROM_BATCH_DOWNLOAD shows a visible row built from 30. Any other case shows the
     * per-chapter price label.
     */
    private void updateBatchBookOrder(OrderInfo orderInfo) {
        if (orderInfo.getPayMode() == 1) {
            setPaymentOrderLayoutVisibility(View.VISIBLE);
            orderDescText.setText(R.string.payment_dialog_common_view_book_price_tip);
        } else {
            if (orderInfo.isBatchBuyBook()) {
                setPaymentOrderLayoutVisibility(GONE);
                if (BuyFromType.FROM_BATCH_DOWNLOAD == paymentInfo.getBuyFromType()) {
                    setPaymentOrderLayoutVisibility(VISIBLE);
                }
                orderDescText.setText(String.format(AppContext.getAppContext().getString(R.string.payment_dialog_common_view_chapter_count),
                        orderInfo.getChapterCount()));
            } else {
                setPaymentOrderLayoutVisibility(View.VISIBLE);
                orderDescText.setText(R.string.payment_dialog_common_view_chapter_price_tip);
            }
        }
    }

    /**
     * Shows or hides the order tip row that holds the tip icon.
     */
    public void setMiGuLayoutTipShow(boolean flag) {
        orderTipLayout.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    /**
     * The balance source depends on book type. PAYMENT_MIGU_BOOK_TYPE takes the balance from
     * OrderInfo and hides the voucher area. Cartoon and default books ask the external listener,
     * then read userBalance. An empty balance is displayed as "0", but its colour is left alone
     * because updateBalanceColor skips empty input. The total price is always refreshed afterwards
     * with selected beans subtracted.
     */
    public void updateBalanceView() {
        if (paymentInfo != null) {
            OrderInfo orderInfo = paymentInfo.getOrderInfo();
            switch (paymentInfo.getPaymentBookType()) {
                case PAYMENT_MIGU_BOOK_TYPE:
                    douTicketContent.setVisibility(GONE);
                    if (orderInfo != null) {
                        String balance = TextUtils.isEmpty(orderInfo.getBalance()) ? "0" : orderInfo.getBalance();
                        setBalanceText(balance, getString(R.string.payment_migu_unit), secondBalance);
                        updateBalanceColor(orderInfo.getBalance(), secondBalance);
                    }
                    break;
                case PAYMENT_CARTOON_BOOK_TYPE:
                case PAYMENT_DEFAULT_BOOK_TYPE:
                    if (mCallExternalListenerImpl != null) {
                        mCallExternalListenerImpl.getUserMessage(balanceListener);
                    }
                    String balance = TextUtils.isEmpty(userBalance) ? "0" : userBalance;
                    setBalanceText(balance,
                            getString(R.string.payment_space_dou), secondBalance);
                    updateBalanceColor(userBalance, secondBalance);
                    break;
            }
        }
        refreshPriceText(true);
    }

    /**
     * 更新批量书券，价格数据
     *
     * @param needSubtractBeanPrice 是否需要从价格中抵消批量书券的数值
     */
    public void refreshPriceText(boolean needSubtractBeanPrice) {
        if (null == paymentInfo) {
            return;
        }

        OrderInfo orderInfo = paymentInfo.getOrderInfo();
        if (null == orderInfo) {
            return;
        }

        List<ChapterBatchBeanInfo> beanList;
        String priceText = "0";
        String chapterTotalPriceText;
        float price = 0.0f;
        float totalBeanPrice = 0.0f;
        float ticketBenefit = 0.0f;
        final List<ChapterBatchBeanInfo> beanInfoList = paymentInfo.getBeanInfoList();
        if (beanInfoList != null && !beanInfoList.isEmpty()) {
            beanList = orderInfo.getBeanList();

            priceText = orderInfo.getTicketDeductPrice();
            if (TextUtils.isEmpty(priceText)) {
                priceText = orderInfo.getPrice();
            }
            if (beanList != null && !beanList.isEmpty()) {
                // Adds up the face values of the selected beans, for example 3.0 + 2.0 = 5.0.
                for (ChapterBatchBeanInfo chapterBeanInfo : beanList) {
                    totalBeanPrice += chapterBeanInfo.getBeanPrice();
                }
            }

            if (!TextUtils.isEmpty(priceText)) {
                try {
                    // An unparsable cap leaves ticketBenefit at 0, so the deductible amount shown
                    // then becomes 0.
                    ticketBenefit = Float.parseFloat(priceText);
                } catch (NumberFormatException e) {
                }
            }

            // Shows the total face value and the smaller of that total and the cap. With 5.0
            // selected and a cap of "4", it shows 5.0 and 4.0.
            if (beanList != null && !beanList.isEmpty() && totalBeanPrice > 0) {
                /* 元宝、票券面额可抵金额----start */
                batchBeanDetailText
                        .setText(getString(R.string.payment_dialog_batchbean_tip_1)
                                + totalBeanPrice
                                + getString(R.string.payment_dialog_batchbean_tip_2)
                                + (totalBeanPrice >= ticketBenefit ? ticketBenefit : totalBeanPrice)
                                + getString(R.string.payment_dialog_batchbean_tip_3));

                int size = beanList.size();
                // The stacking count appears only when more than one bean is selected.
                if (size > 1) {
                    batchBeanRemindText.setText(String.format(
                            getString(R.string.payment_dialog_superposition_ticket_count), size));
                    batchBeanRemindText.setVisibility(VISIBLE);
                } else {
                    batchBeanRemindText.setVisibility(View.GONE);
                }
                /* 元宝、票券面额可抵金额----end */
            } else {
                /* 拥有元宝、票券可使用， 但未选中元宝、票券-----start */
                batchBeanDetailText.setText(R.string.unuse_beaninfo_tip);
                // Beans are available but none are selected, or their total is 0, so the tip shows
                // how many are available.
                batchBeanRemindText.setVisibility(VISIBLE);
                batchBeanRemindText.setText(String.format(
                        getString(R.string.payment_dialog_batch_have_bean_use_tip), beanInfoList.size()));
                /* 拥有元宝、票券可使用， 但未选中元宝、票券-----end */
            }

            // Available beans use the c11 label colour; the no-bean branch below uses c10_1.
            SkinUtils.applyDrawableAndColor(mContext, batchBeanRemindText, R.drawable.icon_label, R.color.c11);
        } else {
            //无可用元宝、票券
            batchBeanDetailText.setText(R.string.unuse_beaninfo_tip);
            batchBeanRemindText.setText(getString(R.string.payment_dialog_batch_no_bean_tip));
            SkinUtils.applyDrawableAndColor(mContext, batchBeanRemindText, R.drawable.icon_label, R.color.c10_1);
        }

        try {
            priceText = orderInfo.getPrice();
            // A missing or non-numeric price is logged and leaves price at 0, so the total shown
            // becomes 0.
            price = Float.parseFloat(priceText);
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }

        if (needSubtractBeanPrice) {
            // Subtracts the full face value, not the capped amount. A price of 10 with 5.0 of
            // beans leaves 5, while a price of 3 with the same beans goes to -2 and is clamped to
            // 0 on the next line.
            price = price - totalBeanPrice;
        }
        price = price > 0 ? price : 0;
        chapterTotalPriceText = String.valueOf(NetworkUtils.roundFloat(price, 2));

        setTotalPriceText(chapterTotalPriceText, paymentInfo.getPaymentBookType());
    }

    /**
     * position carries the selector's choice. For a single-book purchase, any position above 0
     * means the one book benefit is taken. For a single-chapter purchase, position is used as the
     * number of chapter benefits chosen. Balance, price and privilege rows are then redrawn.
     */
    private void bindPrivilegeListener() {
        /* 切换监听 */
        privilegeView.setChangedListener(
                new PrivilegeView.SelectedChangeListener() {

                    @Override
                    public void onSelectedChanged(int position) {
                        OrderInfo orderInfo = paymentInfo.getOrderInfo();
                        boolean isSelected;
                        if (orderInfo.isSingleBookBuy()) {
                            isSelected = position > 0;
                            applyBookBenefit(isSelected, true);
                        } else if (orderInfo.isSingleChapterBuy()) {
                            applyChapterBenefit(position, true);
                        }

                        updateBalanceView();
                        updatePrivilegeView();
                        if (paymentDialogListener != null) {
                            // Requested after updatePrivilegeView, so PAYMENT_PAY_VIEW is the last
                            // view asked for, after that method's PAYMENT_AUTO_BUY_VIEW.
                            paymentDialogListener.showDialogView(PaymentDialogViewType.PAYMENT_PAY_VIEW);
                        }
                    }
                });
    }

    /**
     * Applies a batch the user picked. For isMiguBook() books with a config, the batch replaces
     * the order's chapter count and price and writes its order link into the config's title, then
     * the order and price rows are redrawn. The privilege row then switches to batch mode and
     * takes the batch's default chapter coupon count.
     */
    public void applyChapterBatch(WrapChapterBatchBarginInfo.ChapterBatch chapterBatch) {
        if (null == paymentInfo) {
            return;
        }

        OrderInfo orderInfo = paymentInfo.getOrderInfo();
        if (null == orderInfo) {
            return;
        }

        if (isMiguBook() && paymentInfo.getMiguOrderInfo() != null) {
            // A Migu batch is an order of its own: its chapters, its price and its order link.
            orderInfo.setChapterCount(chapterBatch.getChapterCount());
            orderInfo.setPrice(String.valueOf(chapterBatch.getCurPrice()));
            paymentInfo.getMiguOrderInfo().setTitle(chapterBatch.getMiguOrderUrl());
            updateOrderInfoView();
            refreshPriceText(true);
        }

        MemberBenefitsInfo info = orderInfo.getMemberBenefitsInfo();
        if (null == info || (!info.isSupportBookType() && !info.isSupportChapterType())) {
            this.privilegeView.setVisibility(View.GONE);
        } else {
            info.setChapterBenefitChoosed(chapterBatch.getDefaultVipCouponNum());

            this.privilegeView.setVisibility(View.VISIBLE);
            this.privilegeView.setPrivilegeType(2);
            this.privilegeView.setBatchChapterCount(chapterBatch.getChapterCount());
            this.privilegeView.setIsCustomVipChapter(0);
        }
    }

    /**
     * Needs paymentInfo and its OrderInfo to be non-null. Privilege type 0 is set for a
     * single-book purchase, with the selected count 1 or 0. Type 2 is set for a batch, with the
     * chapter count only when the batch came from batch download. Type 1 is set for a single
     * chapter.
     */
    public void updatePrivilegeView() {
        privilegeView.setPaymentInfo(paymentInfo);
        MemberBenefitsInfo info = paymentInfo.getOrderInfo().getMemberBenefitsInfo();
        if (info == null || (!info.isSupportBookType() && !info.isSupportChapterType())) {
            this.privilegeView.setVisibility(View.GONE);
        } else {
            this.privilegeView.setVisibility(View.VISIBLE);
            if (paymentInfo.getOrderInfo().isSingleBookBuy()) {
                this.privilegeView.setPrivilegeType(0);
                this.privilegeView.setTotalNum(info.getBookBenefitTotal());
                this.privilegeView
                        .setSelectedNum(info.isBookBenefitSelected() ? 1 : 0);
            } else if (paymentInfo.getOrderInfo().isBatchBuyBook()) {
                privilegeView
                        .setPrivilegeType(2);
                privilegeView.setTotalNum(info.getChapterBenefitTotal());
                privilegeView
                        .setSelectedNum(info.getChapterBenefitChoosed());
                if (BuyFromType.FROM_BATCH_DOWNLOAD == paymentInfo.getBuyFromType()) {
                    privilegeView.setBatchChapterCount(paymentInfo.getOrderInfo().getChapterCount());
                }
            } else {
                if (paymentInfo.getOrderInfo().isSingleChapterBuy()) {
                    privilegeView
                            .setPrivilegeType(1);
                    this.privilegeView
                            .setSelectedNum(info.getChapterBenefitChoosed());
                    privilegeView.setTotalNum(info.getChapterBenefitTotal());
                }
                // Runs for every non-single-book, non-batch order, including single-chapter orders
                // that just set the same count.
                this.privilegeView.setSelectedNum(info.getChapterBenefitChoosed());
            }

            privilegeView.refreshView();
            // Requested only while the privilege row is visible; a hidden row triggers no view
            // change.
            if (paymentDialogListener != null) {
                paymentDialogListener.showDialogView(PaymentDialogViewType.PAYMENT_AUTO_BUY_VIEW);
            }
        }
    }

    public void setPrivilegeSelectedNum(int num) {
        // Changes only the detail text; the stored selection in MemberBenefitsInfo is left alone.
        privilegeView.updateDetailText(num);
    }

    public void setPrivileViewShow(boolean show) {
        privilegeView.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * 设置元宝、票券区域是否显示
     */
    public void setPaymentCommonDouTicketContentShow(boolean show) {
        // Only toggles visibility; the voucher texts keep their last content.
        douTicketContent.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * With isRecharge true, the order row is hidden, the recharge row is shown (for live gifts
     * only when they have a book name), and its title is set by business type. With false,
     * updateRechargeOrder restores the order row and hides the recharge row.
     */
    public void refreshRechargeLayout(boolean isRecharge) {
        if (null == rechargeLayout || null == paymentInfo) {
            return;
        }

        OrderInfo orderInfo = paymentInfo.getOrderInfo();

        if (null == orderInfo) {
            return;
        }

        if (isRecharge) {
            setPaymentOrderLayoutVisibility(GONE);
            // isLiveGiftOrder(false) matches any live-gift order, and isLiveGiftOrder(true) also
            // requires a non-empty book name; a nameless live gift hides both the row and its top
            // line.
            if (isLiveGiftOrder(false)) {
                if (isLiveGiftOrder(true)) {
                    rechargeLayout.setVisibility(VISIBLE);
                    commonLineTop.setVisibility(VISIBLE);
                } else {
                    rechargeLayout.setVisibility(GONE);
                    commonLineTop.setVisibility(GONE);
                }
            } else {
                rechargeLayout.setVisibility(VISIBLE);
            }

            if (orderInfo.getPaymentBusinessType() == PaymentBusinessType.PAYMENT_BUSINESS_REWARD) {
                setRewardTitle(rechargeTitle);
            } else if (orderInfo.getPaymentBusinessType() == PaymentBusinessType.PAYMENT_BUSINESS_LIVE_GIFT) {
                rechargeTitle.setText(orderInfo.getBookName());
            } else if (orderInfo.getPaymentBusinessType() == PaymentBusinessType.PAYMENT_BUSINESS_BUY_MONTHLY) {
                rechargeTitle.setText(mContext.getString(R.string.payment_dialog_monthlypay_month_text,
                        orderInfo.getMonth()));
            }
        } else {
            updateRechargeOrder(orderInfo);
        }
    }

    /**
     * Cartoon books use the comic versions of the labels. A batch purchase that did not come from
     * batch download leaves the order row hidden and its description unchanged. Monthly orders
     * keep it hidden.
     */
    private void updateRechargeOrder(OrderInfo orderInfo) {
        if (orderInfo.getPayMode() == 1) {
            setPaymentOrderLayoutVisibility(View.VISIBLE);
            orderDescText.setText(R.string.payment_dialog_common_view_book_price_tip);
        } else {
            boolean isComic = false;
            if (PaymentBookType.PAYMENT_CARTOON_BOOK_TYPE == paymentInfo.getPaymentBookType()) {
                isComic = true;
            }

            if (orderInfo.isBatchBuyBook()) {
                setPaymentOrderLayoutVisibility(GONE);
                if (BuyFromType.FROM_BATCH_DOWNLOAD == paymentInfo.getBuyFromType()) {
                    setPaymentOrderLayoutVisibility(VISIBLE);
                    String chapterTipFormat = isComic
                            ? AppContext.getAppContext().getString(R.string.payment_dialog_common_view_chapter_count_comic)
                            : AppContext.getAppContext().getString(R.string.payment_dialog_common_view_chapter_count);
                    orderDescText.setText(String.format(chapterTipFormat, orderInfo.getChapterCount()));
                }
            } else if (orderInfo.getPaymentBusinessType() == PaymentBusinessType.PAYMENT_BUSINESS_BUY_MONTHLY) {
                setPaymentOrderLayoutVisibility(GONE);
            } else {
                setPaymentOrderLayoutVisibility(View.VISIBLE);
                int descResId = isComic
                        ? R.string.payment_dialog_common_view_chapter_price_tip_comic
                        : R.string.payment_dialog_common_view_chapter_price_tip;
                orderDescText.setText(descResId);
            }
        }

        // Runs for every payMode, so the recharge row is always hidden on this path.
        rechargeLayout.setVisibility(GONE);
    }

    /**
     * Keeps the order row and its divider in sync so that no divider is left standing alone.
     */
    private void setPaymentOrderLayoutVisibility(int visibility) {
        paymentOrderLayout.setVisibility(visibility);
        paymentOrderLayoutLine.setVisibility(visibility);
    }

    /**
     * Live gifts show neither the order row nor vouchers. The recharge row and its top line appear
     * only when the gift has a book name, and the title is set either way.
     */
    private void updateLiveGiftView() {
        if (paymentInfo != null) {
            OrderInfo orderInfo = paymentInfo.getOrderInfo();
            if (orderInfo != null) {
                setPaymentOrderLayoutVisibility(View.GONE);
                douTicketContent.setVisibility(GONE);
                if (!TextUtils.isEmpty(orderInfo.getBookName())) {
                    rechargeLayout.setVisibility(VISIBLE);
                } else {
                    rechargeLayout.setVisibility(View.GONE);
                    commonLineTop.setVisibility(View.GONE);
                }

                rechargeTitle.setText(orderInfo.getBookName());
            }
        }
    }

    /**
     * Returns false when there is no model or order, or when the type is not live gift. For a live
     * gift it returns true unless isNotEmpty is set and the book name is empty.
     */
    private boolean isLiveGiftOrder(boolean isNotEmpty) {
        if (paymentInfo != null) {
            OrderInfo orderInfo = paymentInfo.getOrderInfo();
            if (orderInfo != null) {
                PaymentBusinessType paymentBusinessType = orderInfo.getPaymentBusinessType();
                if (PaymentBusinessType.PAYMENT_BUSINESS_LIVE_GIFT == paymentBusinessType) {
                    if (isNotEmpty) {
                        if (!TextUtils.isEmpty(orderInfo.getBookName())) {
                            return true;
                        }
                    } else {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 根据数额设置文字颜色
     */
    private void updateBalanceColor(String balance, TextView balanceView) {
        if (TextUtils.isEmpty(balance) || paymentInfo == null) {
            return;
        }
        if (CommonUtils.isFloatEqual(Float.valueOf(balance), 0f)) {
            SkinUtils.applyTextColor(mContext, balanceView, R.color.c10_1);
        } else {
            SkinUtils.applyTextColor(mContext, balanceView, R.color.c3);
        }
    }

    private void setBalanceText(String balance, String type, TextView textView) {
        if (TextUtils.isEmpty(balance) || paymentInfo == null || textView == null) {
            return;
        }

        // For monthly payment types the balance is divided by 10 and rounded to 2 places, then
        // shown as cost text followed by balance text; "125" gives 12.5. Every other type shows
        // the balance followed by the unit string.
        switch (paymentInfo.getPaymentType()) {
            case PAYMENT_BUY_MONTHLY_TYPE:
                float dou = NetworkUtils.parseFloat(balance) / (float) 10;
                dou = NetworkUtils.roundFloat(dou, 2);
                String balanceRmb = String.format(getString(R.string.monthly_dialog_user_balance_dou), balance);
                String costDou = String.format(getString(R.string.monthlypay_cost_dou), String.valueOf(dou));
                textView.setText(costDou + balanceRmb);
                break;
            default:
                textView.setText(balance + type);
                break;
        }
    }

    /**
     * 咪咕书籍在批量信息首位插入咪咕订购项
     */
    private void addBatchBargainInfo() {
        if (paymentInfo == null) {
            return;
        }

        OrderInfo orderInfo = paymentInfo.getOrderInfo();
        if (orderInfo == null) {
            return;
        }

        WrapChapterBatchBarginInfo.ChapterBatchBarginInfo chapterBatchBarginInfo = paymentInfo.getChapterBatchBarginInfo();
        if (chapterBatchBarginInfo == null) {
            return;
        }

        WrapChapterBatchBarginInfo.BatchInfos batchInfo = chapterBatchBarginInfo.getBatchInfo();
        if (batchInfo == null) {
            return;
        }

        List<WrapChapterBatchBarginInfo.ChapterBatch> info = batchInfo.getInfo();

        if (null != info && !info.isEmpty()) {
            if (PaymentBookType.PAYMENT_MIGU_BOOK_TYPE == paymentInfo.getPaymentBookType()) {
                MiguRechargeConfig miguRechargeConfig = paymentInfo.getMiguOrderInfo();
                if (miguRechargeConfig == null) {
                    return;
                }

                insertMiguBatch(miguRechargeConfig,
                        orderInfo,
                        info,
                        0);
            }

        }
    }

    /**
     * Builds a batch entry from the current order's chapter count, price and the config's title,
     * and adds it at index insertOderInvail. The list must be modifiable, and the index must be
     * from 0 to the list's size.
     */
    private void insertMiguBatch(MiguRechargeConfig miguRechargeConfig,
                                 OrderInfo orderInfo,
                                 List<WrapChapterBatchBarginInfo.ChapterBatch> info,
                                 int insertOderInvail) {
        WrapChapterBatchBarginInfo.ChapterBatch chapterBatch = new WrapChapterBatchBarginInfo.ChapterBatch();
        chapterBatch.setType(4 + 1);
        chapterBatch.setChapterCount(orderInfo.getChapterCount());
        String price = orderInfo.getPrice();
        if (!TextUtils.isEmpty(price)) {
            // A non-numeric price throws NumberFormatException here. An empty price leaves
            // curPrice at its default.
            chapterBatch.setCurPrice(Float.parseFloat(price));
        }

        if (miguRechargeConfig != null) {
            chapterBatch.setMiguOrderUrl(miguRechargeConfig.getTitle());
        }

        info.add(insertOderInvail, chapterBatch);
    }

    private void onPaymentClick() {
        // Stops before any refresh or event when there is no connection, so offline clicks leave
        // the dialog open.
        if (!NetworkUtils.isNetworkConnected(getContext())) {
            ToastUtils.showToast(getContext().getString(R.string.net_error_text));
            return;
        }
        /* 支付之前刷新余额 */
        refreshBalance(false, mHandler);
        if (paymentDialogListener != null) {
            paymentDialogListener.onDismiss();
        }
        reportPaymentEvent();
    }

    /**
     * Each click logs one event chosen by business type, one simple event, and one event chosen by
     * payment type.
     */
    private void reportPaymentEvent() {
        if (paymentInfo != null && paymentInfo.getOrderInfo() != null && paymentInfo.getOrderInfo()
                .getPaymentBusinessType() == PaymentBusinessType.PAYMENT_BUSINESS_BUY_SINGLE_BOOK) {
            EventStatistics.onEvent("156");
        } else {
            EventStatistics.onEvent("163");
        }
        StatisticsAgent
                .addSimpleEvent("ReadActivity", "r_r49");

        if (paymentInfo.getPaymentType() == PaymentType.PAYMENT_RECHARGING_TYPE) {
            EventStatistics.onEvent("428");
        } else {
            EventStatistics.onEvent("72");
        }
    }

    /**
     * Used for the reward title and also hides the voucher area, since these two always change
     * together.
     */
    private void setRewardTitle(TextView textView) {
        textView.setText(R.string.payment_dialog_reward_price_tip);
        douTicketContent.setVisibility(GONE);
    }

    /**
     * Only these three areas are clickable; onClick dispatches on their ids.
     */
    private void bindClickListeners() {
        batchBeanContent.setOnClickListener(this);
        orderTipIcon.setOnClickListener(this);
        paymentLayout.setOnClickListener(this);
    }

    /**
     * Only live-gift orders are recoloured here; other orders keep the colours set in the layout.
     */
    private void applyNightMode() {
        if (isLiveGiftOrder(false)) {
            secondTitle.setTextColor(getResources().getColor(R.color.order_bg));
            rechargeTitle.setTextColor(getResources().getColor(R.color.order_bg));
            secondLineTop.setBackgroundResource(R.color.order_line_night);
            commonLineTop.setBackgroundResource(R.color.order_line_night);
        }
    }

    /**
     * Runs only when the view data asks for a balance refresh. isMiguBook() books fetch through
     * the external listener, whose callback's argument is treated as the balance. Other books
     * start the spinner and ask the presenter, which answers through the handler.
     */
    private void refreshBalance(boolean needExpandShowAgainst, Handler handler) {
        if (null == paymentInfo) {
            return;
        }

        PaymentViewData viewData = paymentInfo.getPaymentViewData();
        if (viewData != null && viewData.isNeedRefreshBalance()) {
            if (isMiguBook()) {
                if (mCallExternalListenerImpl != null) {
                    mCallExternalListenerImpl.getUserMessage(new UserSessionAdapter() {
                        @Override
                        public void setUserName(String userName) {
                            setRefreshAnimation(false);
                            if (!TextUtils.isEmpty(userName)) {
                                setBalanceText(userName, getString(R.string.payment_migu_unit), secondBalance);
                                updateBalanceColor(userName, secondBalance);

                                paymentInfo.getOrderInfo().setBalance(userName);
                                // The new balance is stored back into OrderInfo, then checked
                                // against the order price. The config is enabled only when
                                // getPayable returns 1.
                                float userBalance = NetworkUtils.parseFloat(userName);
                                float orderPrice = NetworkUtils.parseFloat(paymentInfo.getOrderInfo().getPrice());

                                PayableResult result = mCommonPresenter.checkPayable(userBalance, 0, orderPrice);
                                if (paymentInfo.getMiguOrderInfo() != null) {
                                    paymentInfo.getMiguOrderInfo().setEnabled(result.getPayable() == 1);
                                }

                                if (paymentDialogListener != null) {
                                    paymentDialogListener.setTitle("");
                                }
                            }
                        }
                    });
                }
            } else {
                setRefreshAnimation(true);
                mCommonPresenter.requestBalance(true,
                        needExpandShowAgainst,
                        handler);
            }
        }
    }

    /**
     * @param start true : 开始，false : 停止
     */
    private void setRefreshAnimation(boolean start) {
        if (start) {
            RotateAnimation rotateAnimation = new RotateAnimation(0f,
                    360f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setDuration(1500);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setFillAfter(false);
            secondRefreshView.startAnimation(rotateAnimation);
        } else {
            secondRefreshView.clearAnimation();
        }
    }

    /**
     * Any book type other than the three listed leaves the text empty, and updateBalanceColor then
     * skips the colour.
     */
    private void setTotalPriceText(String price, PaymentBookType type) {
        String priceText = "";
        switch (type) {
            case PAYMENT_MIGU_BOOK_TYPE:
                priceText = AppContext.getAppContext().getString(R.string.payment_dialog_migu_total_order_price,
                        price);
                break;
            case PAYMENT_CARTOON_BOOK_TYPE:
            case PAYMENT_DEFAULT_BOOK_TYPE:
                priceText = AppContext.getAppContext().getString(R.string.payment_dialog_norveza_total_order_price,
                        price);
                break;
        }

        rechargeDetail.setText(priceText);
        updateBalanceColor(price, rechargeDetail);
    }

    /**
     * Handles code 6. After redrawing the balance and the remaining-price title, it recomputes
     * payability. Buy and monthly types only enable or disable the dialog. Live gifts always take
     * the recharge layout. Other types use payable 1 to restore the order row and request the pay
     * view, and 2 or 3 to request the recharge view.
     */
    private void refreshBalanceAndPayable() {
        if (mCallExternalListenerImpl != null) {
            mCallExternalListenerImpl.getUserMessage(balanceListener);

            if (!TextUtils.isEmpty(userBalance) && secondBalance != null) {
                setBalanceText(userBalance, getString(R.string.payment_space_dou), secondBalance);
                updateBalanceColor(userBalance, secondBalance);
            }
        }

        if (mCallExternalListenerImpl != null) {
            mCallExternalListenerImpl.getUserMessage(balanceListener);
            if (userBalance != null && !TextUtils.isEmpty(userBalance) && secondBalance != null) {
                setBalanceText(userBalance, getString(R.string.payment_space_dou), secondBalance);
                updateBalanceColor(userBalance, secondBalance);
            }

            if (paymentDialogListener != null) {
                paymentDialogListener.setTitle(getRemainPriceText());
            }

            if (paymentInfo != null) {
                OrderInfo orderInfo = paymentInfo.getOrderInfo();
                if (orderInfo != null) {
                    PayableResult payableResult = PaymentCalculator.calculatePayable(orderInfo, userBalance);
                    LogUtils.i(TAG,
                            "paymentType=" + paymentInfo.getPaymentType() + ",payable=" + payableResult.getPayable());
                    if (paymentInfo.getPaymentType() == PaymentType.PAYMENT_BUY_TYPE || paymentInfo.getPaymentType() == PaymentType.PAYMENT_BUY_MONTHLY_TYPE) {//购买类型，通知是否可支付
                        if (paymentDialogListener != null) {
                            paymentDialogListener.setDialogEnabled(payableResult.getPayable() == 1);
                        }
                    } else {
                        PaymentBusinessType paymentBusinessType = orderInfo.getPaymentBusinessType();
                        if (PaymentBusinessType.PAYMENT_BUSINESS_LIVE_GIFT == paymentBusinessType) {
                            refreshRechargeLayout(true);
                        } else {
                            if (payableResult.getPayable() == 1) {
                                refreshRechargeLayout(false);
                                if (paymentDialogListener != null) {
                                    paymentDialogListener.showDialogView(PaymentDialogViewType.PAYMENT_PAY_VIEW);
                                }
                            } else if (payableResult.getPayable() == 2 ||
                                    payableResult.getPayable() == 3) {
                                if (paymentDialogListener != null) {
                                    paymentDialogListener.showDialogView(PaymentDialogViewType.PAYMENT_RECHARGE_VIEW);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    //更新余额文本和标题
    private void refreshBalanceText() {
        if (secondBalance != null) {
            if (mCallExternalListenerImpl != null) {
                mCallExternalListenerImpl.getUserMessage(balanceListener);
            }
            String userBalance = this.userBalance;
            if (!TextUtils.isEmpty(userBalance)) {
                setBalanceText(userBalance, getString(R.string.payment_space_dou), secondBalance);
                updateBalanceColor(userBalance, secondBalance);
                if (paymentDialogListener != null) {
                    paymentDialogListener.setTitle(getRemainPriceText());
                }
            }
        }
    }

    /**
     * Resolves through mContext, so it is usable only after setupView.
     */
    private String getString(int resId) {
        return mContext.getResources().getString(resId);
    }

    /**
     * Gives the price minus the balance, rounded to 2 places. A price of "10" with a balance of
     * "3.5" gives 6.5; a balance above the price gives a negative value, for example 2 - 5 = -3.
     * With no order the result is "0.0".
     */
    private String getRemainPriceText() {
        float remainPrice = 0.0f;
        float chargePrice = 0.0f;
        String price;
        String userBalance = null;
        if (paymentInfo != null) {
            OrderInfo orderInfo = paymentInfo.getOrderInfo();
            if (orderInfo != null) {
                price = orderInfo.getPrice();
                if (mCallExternalListenerImpl != null) {
                    mCallExternalListenerImpl.getUserMessage(balanceListener);
                    userBalance = this.userBalance;
                }

                if (!TextUtils.isEmpty(userBalance)) {
                    chargePrice = NetworkUtils.parseFloat(userBalance);
                }
                if (!TextUtils.isEmpty(price)) {
                    remainPrice = NetworkUtils.parseFloat(price);
                }
                remainPrice = remainPrice - chargePrice;
                remainPrice = NetworkUtils.roundFloat(remainPrice, 2);
            }
        }
        return String.valueOf(remainPrice);
    }

    /**
     * Copies the full-book and chapter coupon totals from the bargain info's user info. It then
     * applies the stored selection with needShowTip false, so no toast appears during setup.
     * Called only when paymentInfo is set, and expects an OrderInfo.
     */
    private void initBenefits() {
        OrderInfo orderInfo = paymentInfo.getOrderInfo();
        MemberBenefitsInfo memberBenefitsInfo = orderInfo
                .getMemberBenefitsInfo();
        WrapChapterBatchBarginInfo.ChapterBatchBarginInfo chapterBatchBarginInfo = paymentInfo.getChapterBatchBarginInfo();
        if (memberBenefitsInfo != null &&
                chapterBatchBarginInfo != null) {

            BalanceUserInfo userInfo = chapterBatchBarginInfo.getUserInfo();
            if (userInfo != null) {
                memberBenefitsInfo.setBookBenefitTotal(userInfo.getFullCouponNum());
                memberBenefitsInfo.setChapterBenefitTotal(userInfo.getChapterCouponNum());
            }
        }

        if (null != memberBenefitsInfo && (memberBenefitsInfo.isSupportBookType() || memberBenefitsInfo.isSupportChapterType())) {
            // 初始化数据
            if (paymentInfo.getOrderInfo().isSingleBookBuy()) {

                applyBookBenefit(
                        memberBenefitsInfo.isBookBenefitSelected(), false);

            } else if (paymentInfo.getOrderInfo().isSingleChapterBuy()) {
                applyChapterBenefit(
                        memberBenefitsInfo.getChapterBenefitChoosed(), false);
            }
        }
    }

    /**
     * Selecting the book benefit while the order is bought through book benefits drops all
     * selected beans and their price. The toast appears only on user-driven changes and only when
     * beans had been selected. Payability is then recomputed from the current userBalance.
     */
    private void applyBookBenefit(boolean isSelected, boolean needShowTip) {
        MemberBenefitsInfo info = paymentInfo.getOrderInfo().getMemberBenefitsInfo();
        if (info.isSupportBookType()) {
            if (mCallExternalListenerImpl != null) {
                mCallExternalListenerImpl.getUserMessage(balanceListener);
            }
            info.setBookBenefitSelected(isSelected);

            if (paymentInfo.getOrderInfo().isUseBookBenefitsBuy()) {
                if (paymentInfo.getOrderInfo().getBeanList() != null && !paymentInfo.getOrderInfo().getBeanList().isEmpty() && needShowTip) {
                    ToastUtils.showToast(getString(R.string.privilege_no_need_douticket));
                }
                paymentInfo.getOrderInfo().setBeanList(null);
                paymentInfo.getOrderInfo().setBeanPrice(0);
            }

            PayableResult payableResult = PaymentCalculator.calculatePayable(
                    paymentInfo.getOrderInfo(), userBalance);
            paymentInfo.setPayableResult(payableResult);
        }
    }

    /**
     * Mirrors applyBookBenefit for chapters. Beans are dropped whenever the order counts at least
     * one chapter benefit, and total is stored as the number chosen.
     */
    private void applyChapterBenefit(int total, boolean needShowTip) {
        MemberBenefitsInfo info = paymentInfo.getOrderInfo().getMemberBenefitsInfo();
        if (info.isSupportChapterType()) {
            if (mCallExternalListenerImpl != null) {
                mCallExternalListenerImpl.getUserMessage(balanceListener);
            }
            info.setChapterBenefitChoosed(total);
            if (paymentInfo.getOrderInfo().getChapterBenefitsCnt() > 0) {
                if (paymentInfo.getOrderInfo().getBeanList() != null && !paymentInfo.getOrderInfo().getBeanList().isEmpty() && needShowTip) {
                    ToastUtils.showToast(getString(R.string.privilege_no_need_douticket));
                }
                paymentInfo.getOrderInfo().setBeanList(null);
                paymentInfo.getOrderInfo().setBeanPrice(0);
            }
            paymentInfo.setPayableResult(PaymentCalculator.calculatePayable(
                    paymentInfo.getOrderInfo(), userBalance));
        }
    }

    /**
     * The callback's argument is treated as the balance and simply stored; drawing is left to the
     * callers that read userBalance.
     */
    private UserSessionAdapter balanceListener = new UserSessionAdapter() {

        @Override
        public void setUserName(String balance) {
            userBalance = balance;
        }

    };

    /**
     * An unparsable current price leaves both values at 0, so the badge is hidden as equal. A
     * missing original price leaves it at 0, so a non-zero price can still show the badge. The
     * discount must be between 1 and 99 and is shown divided by 10; 85 gives 8.5.
     */
    private void showDiscount(OrderInfo orderInfo) {
        float original = 0f;
        float price = 0f;
        try {
            price = Float.parseFloat(orderInfo.getPrice());
            original = Float.parseFloat(orderInfo.getOriginalPrice());
        } catch (Exception e) {
            LogUtils.e(TAG, "showDiscountElement() " + e);
        }

        if (isMiguBook() || price == original || orderInfo.getDiscount() <= 0 || orderInfo.getDiscount() >= 100) {
            orderDiscountText.setVisibility(View.GONE);
            orderDividingLine.setVisibility(View.GONE);
        } else {
            orderDiscountText.setVisibility(View.VISIBLE);
            orderDividingLine.setVisibility(View.VISIBLE);

            double disCount = orderInfo.getDiscount() / 10.0;
            String discountText = String.format(getString(R.string.payment_dialog_common_view_discount_text),
                    String.valueOf(disCount));
            orderDiscountText.setText(discountText);
        }
    }

    /**
     * False when no model is set.
     */
    private boolean isMiguBook() {
        return paymentInfo != null && PaymentBookType.PAYMENT_MIGU_BOOK_TYPE == paymentInfo.getPaymentBookType();
    }
}
