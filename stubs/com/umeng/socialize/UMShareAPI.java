// Stand-in for the UMeng share SDK (sharing to other apps and signing in through them, not rebuilt): no platform app answers here, so a sign-in's result is always an error.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class UMShareAPI {

    public static final int ACTION_AUTHORIZE = 0;
    private static UMShareAPI sInstance;

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    /** Results come back from platform apps; there are none to hear from. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }

    public void fetchAuthResultWithBundle(Activity activity, Bundle extras, UMAuthListener listener) {
        listener.onError(null, ACTION_AUTHORIZE, new IllegalStateException("no sign-in service"));
    }
}
