// Stand-in for the ACCS/Agoo push SDK (no push server is reachable here): the service that hands
// pushed messages to the app; registration events would come from the server, which isn't here.
package com.taobao.agoo;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class TaobaoBaseIntentService extends IntentService {

    public TaobaoBaseIntentService() {
        super("TaobaoBaseIntentService");
    }

    /** Each intent that reaches the service is a pushed message. */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            onMessage(this, intent);
        }
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onRegistered(Context context, String deviceToken);

    protected abstract void onUnregistered(Context context, String errorMessage);

    protected abstract void onError(Context context, String errorMessage);
}
