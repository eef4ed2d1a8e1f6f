/*
 * Lets the monthly pay screen report loaded plan info and the payment option the user picks.
 */
package com.norveza.payment.monthly;

import com.norveza.android.net.NetResponse;
import com.norveza.bean.MonthlyBean;
import com.norveza.payment.bean.PaymentInfo;

public interface MonthlyPayCallback {
	void onInfoLoaded(NetResponse<MonthlyBean> response);
	
	void onPaymentSelected(PaymentInfo paymentInfo);
}
