package com.norveza.common;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.norveza.base.common.CommonParams;
import com.norveza.base.model.store.AccountStore;

import java.util.Map;

/**
 * Prepares the URLs that the app's web pages load: a page of the app's own host gets the common
 * parameters (user, device, version) that it lacks; other URLs stay as they are.
 */
public class UrlDealer {

    public UrlDealer(Context context) {
    }

    public static String getUrlDealer(String url) {
        if (TextUtils.isEmpty(url) || !isOwnUrl(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        for (Map.Entry<String, String> e : CommonParams.getCommonParams().entrySet()) {
            if (uri.getQueryParameter(e.getKey()) == null) {
                builder.appendQueryParameter(e.getKey(), e.getValue());
            }
        }
        return builder.build().toString();
    }

    public String dealUrl(StringBuilder url) {
        return getUrlDealer(url.toString());
    }

    /** Whether the page may start downloads: the app's own pages only. */
    public boolean isUrlAllowed(String url) {
        return !TextUtils.isEmpty(url) && isOwnUrl(url);
    }

    private static boolean isOwnUrl(String url) {
        return url.startsWith(AccountStore.getHost() + "/");
    }
}
