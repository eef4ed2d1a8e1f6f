// Stand-in for the Alipay SDK (a payment service, not rebuilt): no Alipay app or server is here, so
// pay answers with Alipay's failure status and nothing is paid. Only a test's own call to
// setResultForTest may give it another answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    static final String NOT_PAID = "resultStatus={4000};memo={未安装支付宝};result={}";
    private static volatile String sTestResult;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Answers in Alipay's "resultStatus={..};memo={..};result={..}" form. */
    public String pay(String orderInfo, boolean showLoading) {
        String test = sTestResult;
        return test != null ? test : NOT_PAID;
    }

    /** For tests only: the answer that pay gives from now on (null: unpaid again). */
    public static void setResultForTest(String rawResult) {
        sTestResult = rawResult;
    }
}
