package com.norveza.payment.paystate;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.norveza.payment.R;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PaymentBookType;
import com.norveza.payment.bean.PaymentBusinessType;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.buy.BuyPresenter;
import com.norveza.payment.listener.BuyResultAdapter;
import com.norveza.payment.listener.CallExternalListenerImpl;
import com.norveza.payment.listener.PaymentListener;

/**
 * The bottom of the payment dialog: the total, the part bean tickets pay, and the pay button.
 * When the balance covers the order the button buys it (whole book, batch, chapter, monthly
 * plan or Migu order) through BuyPresenter; otherwise it leads to recharging. Reward orders use the reward
 * button. A click listener given by the host (the monthly dialog) replaces all of this.
 */
public class PayStatePanel extends LinearLayout implements View.OnClickListener {

    private final PayViewState viewState;
    private final BuyPresenter buyPresenter;
    private final PayStateCallback callback;
    private final PaymentListener paymentListener;
    private PaymentInfo paymentInfo;
    private View.OnClickListener payClickListener;

    public PayStatePanel(Context context, PaymentInfo paymentInfo, BuyResultAdapter buyListener,
            PayStateCallback callback, View.OnClickListener payClickListener, PaymentListener paymentListener,
            CallExternalListenerImpl callExternalListener) {
        super(context);
        View layout = LayoutInflater.from(context).inflate(R.layout.view_payment_pay_state, this, true);
        this.paymentInfo = paymentInfo;
        this.callback = callback;
        this.payClickListener = payClickListener;
        this.paymentListener = paymentListener;
        String bookId = paymentInfo.getOrderInfo() != null ? paymentInfo.getOrderInfo().getBookId() : null;
        viewState = isReward() ? new RewardPayViewState(context, layout, bookId) : new PayViewState(context, layout, bookId);
        viewState.setCallExternalListenerImpl(callExternalListener);
        buyPresenter = new BuyPresenter(context, paymentInfo, buyListener, callExternalListener);
        buyPresenter.setPaymentListener(paymentListener);
        viewState.payButton.setOnClickListener(this);
        refreshView(paymentInfo, payClickListener);
    }

    /** Takes the current order and the host's click listener, and shows them. */
    public void update(PaymentInfo paymentInfo, View.OnClickListener payClickListener) {
        refreshView(paymentInfo, payClickListener);
    }

    public void refreshView(PaymentInfo paymentInfo, View.OnClickListener payClickListener) {
        this.paymentInfo = paymentInfo;
        this.payClickListener = payClickListener;
        buyPresenter.setPaymentInfo(paymentInfo);
        OrderInfo orderInfo = paymentInfo.getOrderInfo();
        boolean payable = viewState.checkPayable(paymentInfo);
        viewState.setButtonMode(getContext(), paymentInfo, isReward() && payable);
        if (!isReward()) {
            viewState.payButton.setText(payable ? R.string.payment_buy : R.string.payment_dialog_buy_button_go_recharge);
        }
        viewState.grandTotalText.setText(getContext().getString(paymentInfo.getPaymentBookType() == PaymentBookType.PAYMENT_MIGU_BOOK_TYPE
                ? R.string.payment_dialog_migu_total_order_price : R.string.payment_dialog_pay_total,
                orderInfo != null ? orderInfo.getPrice() : ""));
        String deduct = orderInfo != null ? orderInfo.getTicketDeductPrice() : null;
        viewState.grandTotalTicketText.setText(TextUtils.isEmpty(deduct) ? ""
                : getContext().getString(R.string.payment_dialog_pay_ticket_deduct, deduct));
    }

    /**
     * Told, once the balance is in, whether it pays the order: the one button then buys it or,
     * short of it, leads to recharging, so it stays tappable either way.
     */
    public void setPayEnabled(boolean payable) {
        refreshView(paymentInfo, payClickListener);
    }

    @Override
    public void onClick(View v) {
        if (payClickListener != null) {
            payClickListener.onClick(v);
            return;
        }
        OrderInfo orderInfo = paymentInfo.getOrderInfo();
        boolean payable = viewState.checkPayable(paymentInfo);
        if (isReward() || !payable) {
            viewState.setButtonMode(getContext(), paymentInfo, isReward() && payable);
            viewState.onPayClick(paymentInfo, buyPresenter, callback);
        } else if (orderInfo.getPaymentBusinessType() == PaymentBusinessType.PAYMENT_BUSINESS_BUY_MONTHLY) {
            buyPresenter.buyWithListener(orderInfo, paymentListener);
        } else if (paymentInfo.getPaymentBookType() == PaymentBookType.PAYMENT_MIGU_BOOK_TYPE
                && paymentInfo.getMiguOrderInfo() != null) {
            // A Migu book is ordered through the order link of the picked batch of its chapter's page.
            buyPresenter.buyBatchChapters(paymentInfo.getMiguOrderInfo().getTitle(), orderInfo.getChapterCount());
        } else if (orderInfo.getPayMode() == 1) {
            buyPresenter.buyByPayment(paymentInfo, false);
        } else if (orderInfo.isBatchBuyBook()) {
            buyPresenter.buyByOrder(orderInfo, false);
        } else {
            buyPresenter.buyByPaymentMode(paymentInfo, false);
        }
    }

    private boolean isReward() {
        return paymentInfo.getOrderInfo() != null
                && paymentInfo.getOrderInfo().getPaymentBusinessType() == PaymentBusinessType.PAYMENT_BUSINESS_REWARD;
    }
}
