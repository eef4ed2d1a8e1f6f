/*
 * Creates the PayService for a chosen channel. Both overloads build the matching service and pass
 * the WeiXin and QQ wallet services to their result activities through static setters. They also
 * turn on the common-recharge flag when the params ask for it and the service extends
 * BasePayService. The overload that takes a listener also gives it to the Alipay and WeiXin
 * services, but it has no card branch, so it returns null for CARDPAY.
 */
package com.norveza.payment.recharge.service.api;

import android.app.Activity;

import com.norveza.controller.wxapi.WXPayEntryActivity;
import com.norveza.payment.listener.CallExternalListenerImpl;
import com.norveza.payment.recharge.service.alipay.AlipayService;
import com.norveza.payment.recharge.service.card.CardRechargeService;
import com.norveza.payment.recharge.service.qqwalletpay.QQWalletPayService;
import com.norveza.payment.recharge.service.qqwalletpay.RechargeQQWalletActivity;
import com.norveza.payment.recharge.service.weixinpay.WeiXinPayService;

public class PayServiceFactory {

    public enum PayServiceType {
        ALIPAY,
        WXPAY,
        CARDPAY,
        QQWALLETPAY
    }

    public static PayService create(Activity activity, PayServiceType payType,
                                    PayServiceParams payServiceParams) {
        // Stays null when payType matches no branch, for example null, so callers get null back.
        PayService payService = null;
        if (payType == PayServiceType.ALIPAY) {
            payService = new AlipayService(payServiceParams, activity);
        } else if (payType == PayServiceType.WXPAY) {
            WeiXinPayService weiXinPayService = new WeiXinPayService(payServiceParams, activity);
            payService = weiXinPayService;
            // Besides being returned, the service is handed to WXPayEntryActivity through a static
            // setter.
            WXPayEntryActivity.setPayService(weiXinPayService);
        } else if (payType == PayServiceType.CARDPAY) {
            payService = new CardRechargeService(payServiceParams, activity);
        } else if(payType == PayServiceType.QQWALLETPAY) {
            QQWalletPayService qqWalletPayService = new QQWalletPayService(payServiceParams, activity);
            payService = qqWalletPayService;
            RechargeQQWalletActivity.setPayService(qqWalletPayService);
        }

        // The flag is copied from the params into the service here. It is skipped for null params,
        // and a service that is not a BasePayService never gets it.
        if (payServiceParams != null && payServiceParams.getUseCommonRechargeMethod()
                && payService instanceof BasePayService) {
            ((BasePayService) payService).setUseCommonRechargeMethod(true);
        }
        return payService;
    }

    public static PayService create(Activity activity, PayServiceType payType,
                                    PayServiceParams payServiceParams,
                                    CallExternalListenerImpl listener) {
        PayService payService = null;
        if (payType == PayServiceType.ALIPAY) {
            // Only the Alipay and WeiXin branches receive the listener. The QQ wallet branch below
            // does not.
            BasePayService basePayService = new AlipayService(payServiceParams, activity);
            basePayService.setCallExternalListenerImpl(listener);
            payService = basePayService;
        } else if (payType == PayServiceType.WXPAY) {
            WeiXinPayService weiXinPayService = new WeiXinPayService(payServiceParams, activity);
            weiXinPayService.setCallExternalListenerImpl(listener);
            payService = weiXinPayService;
            WXPayEntryActivity.setPayService(weiXinPayService);
        } else if (payType == PayServiceType.QQWALLETPAY) {
            QQWalletPayService qqWalletPayService = new QQWalletPayService(payServiceParams, activity);
            payService = qqWalletPayService;
            RechargeQQWalletActivity.setPayService(qqWalletPayService);
        }

        if (payServiceParams != null && payServiceParams.getUseCommonRechargeMethod()
                && payService instanceof BasePayService) {
            ((BasePayService) payService).setUseCommonRechargeMethod(true);
        }
        return payService;
    }
}
