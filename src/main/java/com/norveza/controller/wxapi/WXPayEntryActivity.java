package com.norveza.controller.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.norveza.payment.recharge.service.weixinpay.WeiXinPayService;

/**
 * Where the WeChat app returns after a payment: hands its result code ("errCode") to the pay
 * service that started the payment, then closes.
 */
public class WXPayEntryActivity extends Activity {

    private static WeiXinPayService sPayService;

    public static void setPayService(WeiXinPayService payService) {
        sPayService = payService;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (sPayService != null) {
            sPayService.onPayResponse(getIntent().getIntExtra("errCode", -1));
            sPayService = null;
        }
        finish();
    }
}
