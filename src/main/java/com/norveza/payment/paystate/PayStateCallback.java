package com.norveza.payment.paystate;

/**
 * 支付相关回调
 */
public interface PayStateCallback {

    /**
     * 支付按钮切换成充值
     */
    void onRechargeRequired();

    /**
     * 打赏状态下点击打赏按钮
     */
    void onRewardConfirmed();

    /**
     * 整个支付界面消失
     */
    void onDismiss();
}
