package com.norveza.payment.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.buy.BuyPresenter;
import com.norveza.payment.listener.BuyResultAdapter;
import com.norveza.payment.listener.CallExternalListenerImpl;

/**
 * A payment view that can run a purchase of its order: its paymentHandler buys and reports to the
 * given buy-result listener.
 */
public class PaymentView2 extends FrameLayout {

    protected final BuyPresenter paymentHandler;

    public PaymentView2(Context context, PaymentInfo paymentInfo, BuyResultAdapter buyResultAdapter,
            CallExternalListenerImpl callExternalListener) {
        super(context);
        paymentHandler = new BuyPresenter(context, paymentInfo, buyResultAdapter, callExternalListener);
    }
}
