package com.norveza.common.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.norveza.activity.PayActivity;
import com.norveza.base.common.MyTask;
import com.norveza.common.utils.ToastUtil;

/**
 * Hands an order to the Alipay SDK off the main thread. Paid (resultStatus 9000) returns to the
 * recharge entry screen, which ends with RESULT_OK; otherwise the SDK's memo is shown.
 */
public class PayProcessor {
    private final Activity mActivity;

    public PayProcessor(Activity activity) {
        mActivity = activity;
    }

    public void pay(final String orderInfo) {
        MyTask.execute(new Runnable() {
            @Override
            public void run() {
                final String result = new PayTask(mActivity).pay(orderInfo, true);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if ("9000".equals(field(result, "resultStatus"))) {
                            Intent intent = new Intent(mActivity, PayActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            mActivity.startActivity(intent);
                        } else {
                            ToastUtil.show(mActivity, field(result, "memo"));
                        }
                    }
                });
            }
        }, false);
    }

    /** The value of "key={value}" in Alipay's answer, or "". */
    static String field(String result, String key) {
        int start = result == null ? -1 : result.indexOf(key + "={");
        if (start < 0) {
            return "";
        }
        start += key.length() + 2;
        int end = result.indexOf('}', start);
        return end < 0 ? "" : result.substring(start, end);
    }
}
