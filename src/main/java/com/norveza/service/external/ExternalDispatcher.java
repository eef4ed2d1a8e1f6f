package com.norveza.service.external;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.norveza.android.app.ActivityNavigator;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserParams;

/**
 * Carries out a page's request to open something: a web URL opens in the app's browser, any
 * other URL in the screen that the system finds for it.
 */
public class ExternalDispatcher {

    /** False when the request names nothing that can be opened. */
    public static boolean dispatch(Activity activity, ExternalAction action) {
        if (activity == null || action == null || TextUtils.isEmpty(action.getUrl())) {
            return false;
        }
        String url = action.getUrl();
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            BrowserActivity.open(activity, new BrowserParams("", url));
            return true;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ExternalActionDispatcher.putFrom(intent, action.getFrom());
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        ActivityNavigator.startActivity(activity, intent);
        return true;
    }
}
