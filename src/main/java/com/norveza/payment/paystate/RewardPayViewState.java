/*
 * Adds button text and the reward action to the base pay state. The base call sets the tag first
 * and then the text that matches it is shown. A click runs the base recharge path before this
 * class handles tag 0.
 */
package com.norveza.payment.paystate;

import android.content.Context;
import android.view.View;

import com.norveza.payment.R;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.buy.BuyPresenter;

public class RewardPayViewState extends PayViewState{

    public RewardPayViewState(Context context, View layout, String bookId) {
        super(context, layout, bookId);
    }

    @Override
    public void setButtonMode(Context context, PaymentInfo paymentInfo, boolean isReward) {
        super.setButtonMode(context, paymentInfo, isReward);
        //更新打赏button状态
        if (isReward) {
            payButton.setText(R.string.payment_dialog_buy_button_reward_tip);
        } else {
            payButton.setText(context.getResources().getString(R.string.payment_dialog_buy_button_recharge_tip));
        }
    }

    @Override
    public void onPayClick(PaymentInfo paymentInfo, BuyPresenter buyPresenter, PayStateCallback mCallback) {
        super.onPayClick(paymentInfo, buyPresenter, mCallback);
        if (payButton != null) {
            switch ((int) payButton.getTag()) {
                case 0: // 按钮文字：去打赏
                    // The reward confirmation needs both a PaymentInfo and a callback, and if
                    // either is null the click does nothing.
                    if (paymentInfo != null && mCallback != null) {
                        mCallback.onRewardConfirmed();
                    }
                    break;
            }
        }
    }
}
