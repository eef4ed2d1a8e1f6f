/*
 * Shows a price-change confirmation dialog for an order and, on confirmation, resumes the purchase
 * at the new price through the paymentHandler inherited from PaymentView2. show() writes the new
 * price into the order before any dialog appears, so the order keeps that price even if the user
 * cancels. Monthly orders go to payOrder through buyMonthly. Every other business type goes
 * through continueBuy, which picks the purchase call from payment type, pay mode and business
 * type. Call setPromptMsg before show(), because only the monthly dialog reads promptMsg. Call
 * setPaymentListener before confirming, because buyMonthly hands that listener to the handler.
 */
package com.norveza.payment.pricechange;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;

import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.android.utils.CommonUtils;
import com.norveza.base.statistics.EventStatistics;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.payment.R;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PaymentBusinessType;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.bean.PaymentType;
import com.norveza.payment.listener.BuyResultAdapter;
import com.norveza.payment.listener.CallExternalListenerImpl;
import com.norveza.payment.listener.PaymentListener;
import com.norveza.payment.view.PaymentView2;

public class PriceChangeView extends PaymentView2 {

    /**
     * Log tag for the debug line in continueBuy.
     */
    private final String TAG = CommonUtils.buildTag("PriceChangeView");
    private Context mContext;
    private PaymentInfo paymentInfo;
    private PriceSource priceSource;
    /**
     * Dialog text for monthly orders only, since the other branch builds its text from the old and
     * new prices; it stays null if setPromptMsg is never called.
     */
    private String promptMsg;
    /**
     * Given to paymentHandler only on the monthly path; continueBuy never sets it.
     */
    private PaymentListener paymentListener;

    /**
     * Keeps its own references to context and paymentInfo as well as passing them to the
     * superclass; if priceSource is null, show() does nothing.
     */
    public PriceChangeView(Context context, PaymentInfo paymentInfo,
                           PriceSource priceSource, BuyResultAdapter buyResultAdapter, CallExternalListenerImpl externalListenerImpl) {
        super(context, paymentInfo, buyResultAdapter, externalListenerImpl);
        mContext = context;
        this.paymentInfo = paymentInfo;
        this.priceSource = priceSource;
    }

    public void setPromptMsg(String promptMsg) {
        this.promptMsg = promptMsg;
    }

    public void setPaymentListener(PaymentListener paymentListener) {
        this.paymentListener = paymentListener;
    }

    public void show() {
        // Guards every later dereference: without an order there is no price to update and nothing
        // to buy.
        if (paymentInfo == null || priceSource == null || paymentInfo.getOrderInfo() == null) {
            return;
        }
        if (paymentInfo.getOrderInfo().getPaymentBusinessType() == PaymentBusinessType.PAYMENT_BUSINESS_BUY_MONTHLY) {
            // The new price is set before the dialog opens, so cancelling still leaves it on the
            // order.
            paymentInfo.getOrderInfo().setPrice(priceSource.getNewPrice());
            new AlertDialog2.AlertDialogBuilder(mContext)
                    .setDialogType(1)
                    .setTitle(mContext.getResources().getString(R.string.payment_price_change_title))
                    .setMessage(promptMsg)
                    .setMessageGravity(Gravity.CENTER)
                    .setNegativeButton(getResources().getString(R.string.cancel),
                            null)
                    .setPositiveButton(mContext.getResources().getString(R.string.payment_price_change_monthly),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    buyMonthly();
                                }
                            })
                    .show();
        } else {
            // The old price comes from priceSource, not from the order, so it is still available
            // after setPrice overwrites the order's price.
            String oldPrice = priceSource.getOldPrice();
            paymentInfo.getOrderInfo().setPrice(priceSource.getNewPrice());
            // With old price 5 and new price 8, the tip resource is formatted with 5 then 8.
            String tip = getContext().getString(R.string.price_change_tip, oldPrice, priceSource.getNewPrice());
            new AlertDialog2.AlertDialogBuilder(mContext).setDialogType(1)
                    .setTitle(mContext.getResources().getString(R.string.payment_price_change_title))
                    .setMessage(tip)
                    .setMessageGravity(Gravity.CENTER)
                    .setNegativeButton(getResources().getString(R.string.cancel), null)
                    .setPositiveButton(mContext.getResources().getString(R.string.payment_price_change_buy),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    continueBuy();
                                }
                            }).show();

        }
    }

    /**
     * 主动购买包月
     */
    private void buyMonthly() {
        // Re-checked at click time, after show() has already returned.
        OrderInfo orderInfo = paymentInfo.getOrderInfo();
        if (orderInfo != null) {
            // The listener is set on the shared handler before payOrder is called.
            paymentHandler.setPaymentListener(paymentListener);
            paymentHandler.payOrder(orderInfo);
        }
    }


    private void continueBuy() {
        // Both null checks return quietly, so a confirm click with no order starts no purchase and
        // logs no statistics event.
        if (null == paymentInfo) {
            return;
        }
        OrderInfo orderInfo=paymentInfo.getOrderInfo();
        if(null==orderInfo){
            return;
        }
        LogUtils.debug(TAG, "[continueBuy] bookid=" + orderInfo.getBookId()
                + ",cid=" + orderInfo.getChapterId()
                + ",bookName=" + orderInfo.getBookName()
                + ",firstCid=" + orderInfo.getFirstChapterId()
                + ",detail=" + orderInfo.getOrderDetail()
                + ",lastCid=" + orderInfo.getLastChapterId()
                + ",lastCName=" + orderInfo.getLastChapterName()
                + ",getPaymentType=" + paymentInfo.getPaymentType()
                + ",payMode=" + orderInfo.getPayMode()
                + ",getPaymentBusinessType=" + orderInfo.getPaymentBusinessType());
        // In the buy type, pay mode 1 calls buyByPayment and pay mode 2 calls buyByPaymentMode,
        // while any other mode makes no call.
        if (paymentInfo.getPaymentType() == PaymentType.PAYMENT_BUY_TYPE) {
            if (orderInfo.getPayMode() == 1) {
                paymentHandler.buyByPayment(paymentInfo, false);
            } else if (orderInfo.getPayMode() == 2) {
                paymentHandler.buyByPaymentMode(paymentInfo, false);
            }
        } else if (paymentInfo.getPaymentType() == PaymentType.PAYMENT_BUY_BATCH_TYPE) {
            // In the batch type, buyByPayment is used only for book or RDO business with pay mode
            // 1; anything else, such as BUY_BOOK with pay mode 2, goes to buyByOrder.
            if ((orderInfo.getPaymentBusinessType() == PaymentBusinessType.PAYMENT_BUSINESS_BUY_BOOK || orderInfo.getPaymentBusinessType() == PaymentBusinessType.PAYMENT_BUSINESS_BUY_RDO)
                    && orderInfo.getPayMode() == 1) {
                paymentHandler.buyByPayment(paymentInfo, false);
            } else {
                paymentHandler.buyByOrder(orderInfo, false);
            }
        }
        // Logged even when no purchase call matched, for example a payment type other than the two
        // handled, or pay mode 3 in the buy type.
        EventStatistics.onEvent(mContext, "212");
    }
}
