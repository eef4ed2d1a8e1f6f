package com.norveza.payment.buy;

import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.listener.PaymentListener;

/**
 * Purchase entry points. Every method returns void, so outcomes reach the caller only through
 * listeners or callbacks held by the implementation.
 */
public interface BuyActions {
    /**
     * 购买全本书籍
     *
     * @param paymentInfo 支付信息
     */
    public void buyByPayment(PaymentInfo paymentInfo, boolean docut);

    /**
     * 根据购买模式购买
     *
     * @param paymentInfo 付款信息
     */
    public void buyByPaymentMode(PaymentInfo paymentInfo, boolean docut);

    /**
     * 批量购买书籍
     *
     * @param orderInfo 订单
     */
    public void buyByOrder(OrderInfo orderInfo, boolean docut);

    /**
     * 设置支付监听并支付订单
     *
     * @param orderInfo 订单
     */
    public void buyWithListener(OrderInfo orderInfo, PaymentListener paymentListener);
}
