package com.norveza.service.external;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.norveza.android.app.AppContext;

/**
 * Carries out an outside request that names a URL by opening it for viewing, and marks intents
 * with where they came from.
 */
public final class ExternalActionDispatcher {

    public static final String EXTRA_FROM = "from";

    private ExternalActionDispatcher() {
    }

    public static void dispatch(ExternalAction action) {
        if (action == null || TextUtils.isEmpty(action.getUrl())) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action.getUrl()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getContext().startActivity(intent);
    }

    public static void putFrom(Intent intent, String from) {
        intent.putExtra(EXTRA_FROM, from);
    }
}
