/*
 * Drives the card recharge form from message codes. It can start the request UI, submit the card
 * through the pay controller, end the request when the answer came, or show a network-error
 * dialog. Messages arriving after the screen starts finishing are ignored.
 */
package com.norveza.activity;

import android.content.Context;
import android.os.Message;

import com.norveza.common.UiHandler;
import com.norveza.controllerpad.R;

/** The card form's steps: set up, submit the card, the answer came, or the request failed. */
class PayFormHandler extends UiHandler {
    private final PayFormActivity activity;

    PayFormHandler(Context context, PayFormActivity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void handleCompatMessage(Message msg) {
        if (activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case PayFormActivity.MSG_PAY_INIT:
                activity.onRequestStart();
                break;
            case PayFormActivity.MSG_SUBMIT:
                // The card number and password travel in the message's data bundle under "card_no"
                // and "card_pw". The mode, pay type and amount come from the screen's fields,
                // which must be set before MSG_SUBMIT is sent.
                activity.payController.submitCard(activity.modeId, activity.payTypeInfo.getTypeId(),
                        activity.payItemInfo.getAmount(), msg.getData().getString("card_no"),
                        msg.getData().getString("card_pw"));
                break;
            case PayFormActivity.MSG_DATA_READY:
                activity.onRequestEnd();
                break;
            case PayFormActivity.MSG_ERROR:
                activity.showDialog(false, true, activity.getString(R.string.net_error_text));
                break;
            default:
                break;
        }
    }
}
