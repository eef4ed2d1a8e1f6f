/*
 * Drives the pay button of the order dialog. It decides whether an order can be paid, marks the
 * button with a tag that selects the click action, and sends statistics when the buy action runs.
 * The constructor binds the four views from the given layout. setButtonMode must store the tag
 * before onPayClick reads it. checkPayable stores its PayableResult on the PaymentInfo that later
 * steps receive, and subclasses add button text and the reward action on top of this base.
 */
package com.norveza.payment.paystate;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norveza.android.utils.CommonUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.bean.WrapChapterBatchBarginInfo;
import com.norveza.payment.R;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PayableResult;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.buy.BuyPresenter;
import com.norveza.payment.listener.CallExternalListenerImpl;
import com.norveza.payment.listener.UserSessionAdapter;
import com.norveza.payment.model.PaymentCalculator;

import java.util.List;

class PayViewState {

    static final String TAG = CommonUtils.getTag("PayViewState");

    TextView grandTotalTicketText;
    TextView grandTotalText;
    TextView payButton;
    protected Context mContext;


    TextView grandTotalTicketUnitText;
    protected String bookId;
    protected CallExternalListenerImpl mCallExternalListenerImpl;

    PayViewState(Context context, View layout, String bookId) {
        this.mContext = context;
        this.bookId = bookId;
        grandTotalTicketText = layout.findViewById(R.id.grand_total_ticket_text);
        grandTotalText = layout.findViewById(R.id.grand_total_text);
        payButton = layout.findViewById(R.id.view_dialog_order_pay);
        grandTotalTicketUnitText = layout.findViewById(R.id.grand_total_ticket_unit_text);
    }

    public void setCallExternalListenerImpl(CallExternalListenerImpl callExternalListenerImpl) {
        this.mCallExternalListenerImpl = callExternalListenerImpl;
    }

    /**
     * Orders bought with book benefits pass at once and get no PayableResult stored. Any other
     * order is payable only when the calculator returns 1.
     */
    public boolean checkPayable(PaymentInfo paymentInfo) {
        OrderInfo orderInfo = paymentInfo.getOrderInfo();
        if (orderInfo.isUseBookBenefitsBuy()) {
            return true;
        }
        // The calculator takes the user's balance (handed over as the user name), not the book id.
        final String[] balance = {""};
        // The adapter writes into the one-element array, so calculate sees the value only if
        // getUserMessage calls setUserName before it returns. With no listener, calculate gets the
        // empty string.
        if (mCallExternalListenerImpl != null) {
            mCallExternalListenerImpl.getUserMessage(new UserSessionAdapter() {
                @Override
                public void setUserName(String result) {
                    balance[0] = result;
                }
            });
        }
        PayableResult payable = PaymentCalculator.calculate(orderInfo, balance[0]);
        paymentInfo.setPayableResult(payable);
        return payable.getPayable() == 1;
    }

    public void setButtonMode(Context context, PaymentInfo paymentInfo, boolean isReward) {
        // Tag 0 marks the reward action and tag 1 the recharge action, and onPayClick switches on
        // these values.
        if (isReward) {
            payButton.setTag(0);
        } else {
            payButton.setTag(1);
        }
    }

    public void onPayClick(PaymentInfo paymentInfo, BuyPresenter buyPresenter, PayStateCallback
            mCallback) {
        if (payButton != null) {
            // The tag is unboxed to int, so setButtonMode must have run first or this line throws.
            // Tag 0 does nothing here and is handled by subclasses.
            switch ((int) payButton.getTag()) {
                case 0: // 按钮文字：去打赏
                    break;
                // On the recharge path the callback is told first, and then the buy statistics are
                // sent.
                case 1:
                    if (mCallback != null)
                        mCallback.onRechargeRequired();
                    onBuy(paymentInfo);
                    break;
            }
        }
    }

    public void onBuy(PaymentInfo paymentInfo) {
        StatisticsAgent.track("ReadActivity", "r_c_o_r73");
        StatisticsAgent.track("MainActivity", "buy_c_rb");
        logRecommendedBatch(paymentInfo);
    }


    /**
     * Sends one extra event when at least one offered batch has isRecom equal to 1. A null at any
     * level or an empty list returns with nothing sent, and the break keeps it to one event even
     * when several batches match.
     */
    protected void logRecommendedBatch(PaymentInfo paymentInfo) {
        if (paymentInfo == null || paymentInfo.getChapterBatchBarginInfo() == null) {
            return;
        }
        WrapChapterBatchBarginInfo.BatchInfos batchInfos = paymentInfo.getChapterBatchBarginInfo().getBatchInfo();

        if (batchInfos == null) {
            return;
        }

        List<WrapChapterBatchBarginInfo.ChapterBatch> chapterBatches = batchInfos.getInfo();
        if (chapterBatches == null || chapterBatches.isEmpty()) {
            return;
        }

        for (WrapChapterBatchBarginInfo.ChapterBatch chapterBatch : chapterBatches) {
            int isRecommend = chapterBatch.getIsRecom();
            if (1 == isRecommend) {
                StatisticsAgent.track("MainActivity", "buy_r_b");
                break;
            }
        }
    }
}
