package com.norveza.bean;

/**
 * A QQ wallet recharge order: the same order and pay info as any recharge order.
 */
public class RechargeQQWalletInfo extends RechargeOrderInfo {

    private static final long serialVersionUID = 1L;
}
