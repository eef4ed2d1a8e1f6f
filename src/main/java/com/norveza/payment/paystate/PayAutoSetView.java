package com.norveza.payment.paystate;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.norveza.android.utils.preference.PreferenceHelper;
import com.norveza.payment.R;
import com.norveza.payment.bean.BookInfo2;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PaymentBusinessType;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.listener.CallExternalListenerImpl;
import com.norveza.payment.listener.PaymentEventAdapter;

/**
 * The "renew automatically" box of the monthly payment: the choice is kept in the config
 * preference "monthly_dialog_auto_buy" (on until changed), which the monthly order reads. For a
 * chapter order it is the book's "buy the next chapters automatically" box, read and written
 * through the host's book info (getBookInfoDataFromDB / updateBookInfoDataDB).
 */
public class PayAutoSetView extends LinearLayout {

    static final String PREF_FILE = "config";
    static final String PREF_AUTO_BUY = "monthly_dialog_auto_buy";

    private final CheckBox checkBox;
    private CallExternalListenerImpl mCallExternalListenerImpl;
    /** The book of a chapter order, or null for a monthly one. */
    private String mBookId;
    /** Set while the stored choice is shown, so that showing it writes nothing. */
    private boolean mShowing;

    public PayAutoSetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkBox = new CheckBox(context);
        checkBox.setText(R.string.payment_auto_renew);
        checkBox.setTextColor(0xFF333333);
        addView(checkBox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (mShowing) {
                    return;
                }
                if (mBookId == null) {
                    PreferenceHelper.putBoolean(PREF_FILE, PREF_AUTO_BUY, checked);
                } else if (mCallExternalListenerImpl != null) {
                    mCallExternalListenerImpl.updateBookInfoDataDB(mBookId, checked ? 1 : 0);
                }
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
        mShowing = true;
        showChoice(paymentInfo);
        mShowing = false;
    }

    private void showChoice(PaymentInfo paymentInfo) {
        OrderInfo order = paymentInfo == null ? null : paymentInfo.getOrderInfo();
        if (order == null || order.getPaymentBusinessType() == PaymentBusinessType.PAYMENT_BUSINESS_BUY_MONTHLY
                || mCallExternalListenerImpl == null) {
            mBookId = null;
            checkBox.setText(R.string.payment_auto_renew);
            checkBox.setChecked(PreferenceHelper.getBoolean(PREF_FILE, PREF_AUTO_BUY, true));
            return;
        }
        mBookId = order.getBookId();
        checkBox.setText(R.string.payment_auto_buy_next);
        checkBox.setChecked(false);
        mCallExternalListenerImpl.getBookInfoDataFromDB(order.getBookId(), new PaymentEventAdapter() {
            @Override
            public void onMonthlyPayChannel(BookInfo2 bookInfo) {
                checkBox.setChecked(bookInfo.getBuyCheckboxSelectState() == 1);
            }
        });
    }
}
