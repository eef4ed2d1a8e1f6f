/*
 * Shows the in-progress notice for a recharge: the constructor stores the payment info, inflates
 * the layout into this view and fills the tip text once.
 */
package com.norveza.payment.recharge.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.payment.R;
import com.norveza.payment.bean.PaymentInfo;

/**
 * @ClassName: RechargingTipView
 * @Description: 充值中提示
 */
public class RechargingTipView extends RelativeLayout {
    private PaymentInfo paymentInfo;
    private View mView;
    private TextView tipTextView;

    public RechargingTipView(Context context, PaymentInfo paymentInfo) {
        super(context);
        this.paymentInfo = paymentInfo;
        init(context);
    }

    private void init(Context context) {
        mView = LayoutInflater.from(context).inflate(R.layout.view_payment_dialog_recharging, this, true);
        tipTextView = (TextView) mView.findViewById(R.id.recharging_tip_text);
        updateTipText();
    }

    private void updateTipText() {
        // The tip text is set only when both the payment info and its order info exist; otherwise
        // the layout's default text stays.
        if (paymentInfo == null || paymentInfo.getOrderInfo() == null) {
            return;
        }
        tipTextView.setText(R.string.payment_dialog_recharging_top_tip);
    }

}
