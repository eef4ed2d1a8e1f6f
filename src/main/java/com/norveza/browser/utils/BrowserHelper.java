package com.norveza.browser.utils;

import android.app.Activity;

import com.norveza.base.model.store.AccountStore;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserParams;
import com.norveza.controller.main.R;

/**
 * Opens the help pages; the type names the topic (0 the month tickets).
 */
public class BrowserHelper {

    public static void openHelpPage(Activity activity, int type) {
        String url = AccountStore.getInstance().buildUrl("web", "/help?type=" + type);
        BrowserActivity.open(activity, new BrowserParams(activity.getString(R.string.help_page_title), url));
    }
}
