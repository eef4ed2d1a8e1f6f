package com.norveza.activity;

import android.app.Activity;

import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserParams;
import com.norveza.payment.bean.PaymentInfo;

/**
 * The SMS (RDO) recharge page for one remembered amount (fee code and phone in its URL).
 */
public class PayRdoDetailsWebActivity extends BrowserActivity {

    public static void start(Activity activity, String url, String title, boolean needUserInfo,
            boolean showDetails, PaymentInfo paymentInfo) {
        open(activity, new BrowserParams(title, url), PayRdoDetailsWebActivity.class);
    }

    /** Opened from the batch download page; the title is the page's own. */
    public static void open(Activity activity, String url, String userId, boolean isFree, boolean showDetails,
            PaymentInfo paymentInfo) {
        start(activity, url, null, isFree, showDetails, paymentInfo);
    }
}
