/*
 * Both start and the create hook take the address from AccountStore.buildUrl with the path
 * /help/feedback, so each way in opens the same page.
 */
package com.norveza.activity;

import android.app.Activity;
import android.text.TextUtils;

import com.norveza.base.model.store.AccountStore;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserParams;

/**
 * The help and feedback page (a web page on the "web" server).
 */
public class FeedBackActivity extends BrowserActivity {

    public static void start(Activity activity, String title) {
        open(activity, new BrowserParams(title, feedbackUrl()), FeedBackActivity.class);
    }

    private static String feedbackUrl() {
        return AccountStore.getInstance().buildUrl("web", "/help/feedback");
    }

    @Override
    protected void handleOnCreate() {
        // An intent with an empty or missing target URL, such as one not made by start, gets the
        // feedback URL before super.handleOnCreate runs.
        if (TextUtils.isEmpty(getIntent().getStringExtra(KEY_TARGET_URL))) {
            getIntent().putExtra(KEY_TARGET_URL, feedbackUrl());
        }
        super.handleOnCreate();
    }
}
