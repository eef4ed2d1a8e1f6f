/*
 * Callback a pay service invokes with the PayResult of a payment attempt.
 */
package com.norveza.payment.recharge.service.api;

public interface PayCallback {
	
	/**
	 * 支付完成
	 */
	public void onPayFinished(PayResult payResult);
}
