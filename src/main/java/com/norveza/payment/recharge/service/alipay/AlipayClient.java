package com.norveza.payment.recharge.service.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

/**
 * Runs an Alipay payment through the SDK's PayTask and reads its answer. Blocks; call it off the
 * main thread.
 */
public class AlipayClient {

    /** Pays the order described by payInfo; tag is kept on the result. */
    public AlipayResult pay(Activity activity, String payInfo, Object tag) {
        AlipayResult result = new AlipayResult(new PayTask(activity).pay(payInfo, true));
        result.setTag(tag);
        return result;
    }
}
