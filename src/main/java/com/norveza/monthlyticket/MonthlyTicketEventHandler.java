/*
 * Reacts to payment events posted on the event bus. When the result type counts as success and the
 * buy response carries a result, it shows a monthly ticket toast on the current top activity,
 * using the result's month ticket info and book id. Events that arrive while there is no top
 * activity are dropped and only logged in debug builds.
 */
package com.norveza.monthlyticket;

import android.app.Activity;
import android.util.Log;

import com.norveza.android.AndroidConfig;
import com.norveza.common.AppUtils;
import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.android.net.NetResponse;
import com.norveza.android.utils.event.Subscribe;
import com.norveza.monthlyticket.trigger.TicketTriggerManager;
import com.norveza.payment.event.PaymentEvent;
import com.norveza.payment.result.PaymentResultUtils;

/**
 * 监听购买事件，处理月票相关操作
 */
public class MonthlyTicketEventHandler {

    private static final String TAG = "MonthlyTicketEventHandl";

    /**
     * 处理购买计费事件，当购买成功后检查是否有赠票操作
     *
     * @param event 购买事件
     */
    @Subscribe
    public void onEventMainThread(PaymentEvent event) {
        // The toast needs an activity to attach to, so with none the event is ignored even when
        // the payment succeeded.
        Activity topActivity = AppUtils.getTopActivity();
        if (topActivity == null) {
            if (AndroidConfig.DEBUG) {
                Log.e(TAG, "onEventMainThread: topActivity null");
            }
            return;
        }

        if (PaymentResultUtils.isSuccess(event.getResultType())) {
            // A null response or a null result ends the handler quietly, so a success without book
            // details shows nothing.
            NetResponse<BuyBookInfo> response = event.getBuyResponse();
            if (response != null) {
                BuyBookInfo result = response.getResult();
                if (result != null) {
                    TicketTriggerManager.showMonthTicketToast(topActivity, result.getMonthTicketInfo(), result.getBookId());
                }
            }
        }
    }
}
