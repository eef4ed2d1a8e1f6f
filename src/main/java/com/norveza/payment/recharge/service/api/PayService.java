package com.norveza.payment.recharge.service.api;

/**
 * One pay channel (Alipay, WeChat, QQ wallet, card): runs the payment and reports to the callback.
 */
public interface PayService {
    void doPay(PayCallback callback);
}
