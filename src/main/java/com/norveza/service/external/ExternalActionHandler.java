package com.norveza.service.external;

import android.content.Context;
import android.content.Intent;

import com.norveza.service.push.PushRouter;

/**
 * Carries out an outside request: a push message goes to its screen, other requests open the
 * URL or page request that they carry; with no request the app itself is brought up.
 */
public final class ExternalActionHandler {

    private ExternalActionHandler() {
    }

    /** Opens the action's data: a page's JSON request, or else a URL. */
    public static void open(Context context, ExternalAction action) {
        Object data = action.getData();
        if (data instanceof String && action.getUrl() == null) {
            String text = ((String) data).trim();
            if (text.startsWith("{")) {
                try {
                    action.parseJson(text);
                } catch (org.json.JSONException e) {
                    return;
                }
            } else {
                action.setUrl(text);
            }
        }
        ExternalActionDispatcher.dispatch(action);
    }

    public static void launch(Context context, ExternalAction action) {
        if (action.getPushInfo() != null) {
            PushRouter.routePush(context, action.getPushInfo());
        } else {
            open(context, action);
        }
    }

    public static void handle(Context context, ExternalAction action) {
        if (action != null) {
            launch(context, action);
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
