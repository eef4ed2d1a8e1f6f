package com.norveza.payment.paystate;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.norveza.android.utils.preference.PreferenceHelper;
import com.norveza.payment.R;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.listener.CallExternalListenerImpl;

/**
 * The "renew automatically" box of the monthly payment: the choice is kept in the config
 * preference "monthly_dialog_auto_buy" (on until changed), which the monthly order reads.
 */
public class PayAutoSetView extends LinearLayout {

    static final String PREF_FILE = "config";
    static final String PREF_AUTO_BUY = "monthly_dialog_auto_buy";

    private final CheckBox checkBox;
    private CallExternalListenerImpl mCallExternalListenerImpl;

    public PayAutoSetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkBox = new CheckBox(context);
        checkBox.setText(R.string.payment_auto_renew);
        checkBox.setTextColor(0xFF333333);
        addView(checkBox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                PreferenceHelper.putBoolean(PREF_FILE, PREF_AUTO_BUY, checked);
            }
        });
    }

    public void setCallExternalListenerImpl(CallExternalListenerImpl listener) {
        mCallExternalListenerImpl = listener;
    }

    public void init(Context context, PaymentInfo paymentInfo) {
        updateView(paymentInfo);
    }

    public void refresh(PaymentInfo paymentInfo) {
        updateView(paymentInfo);
    }

    /** Shows the stored choice. */
    public void updateView(PaymentInfo paymentInfo) {
        checkBox.setChecked(PreferenceHelper.getBoolean(PREF_FILE, PREF_AUTO_BUY, true));
    }
}
