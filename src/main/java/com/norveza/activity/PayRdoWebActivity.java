package com.norveza.activity;

import android.app.Activity;
import android.text.TextUtils;

import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserParams;
import com.norveza.common.NorvezaUrls;
import com.norveza.payment.bean.PaymentInfo;

/**
 * The SMS (RDO) recharge web page. Opened without a URL (from the recharge-failed page) it shows
 * the general SMS recharge page.
 */
public class PayRdoWebActivity extends BrowserActivity {

    public static void start(Activity activity, String url, String title, PaymentInfo paymentInfo) {
        open(activity, new BrowserParams(title, url), PayRdoWebActivity.class);
    }

    public static void start(Activity activity, String url, String title, boolean needUserInfo,
            PaymentInfo paymentInfo) {
        start(activity, url, title, paymentInfo);
    }

    /** Opened from the batch download page; the title is the page's own. */
    public static void open(Activity activity, String url, String userId, boolean isFree, PaymentInfo paymentInfo) {
        start(activity, url, null, paymentInfo);
    }

    @Override
    protected void handleOnCreate() {
        if (TextUtils.isEmpty(getIntent().getStringExtra(KEY_TARGET_URL))) {
            getIntent().putExtra(KEY_TARGET_URL, NorvezaUrls.getRdoUrl());
        }
        super.handleOnCreate();
    }
}
