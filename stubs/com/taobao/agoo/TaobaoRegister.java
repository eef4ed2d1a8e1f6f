// Stand-in for the ACCS/Agoo push SDK (no push server is reachable here): with no push server, registering and binding fail, and the caller is told so on the main thread.
package com.taobao.agoo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TaobaoRegister {

    static final String NO_SERVICE = "no push service";

    public static void register(Context context, String appKey, String appSecret, String placeId, final IRegister callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure("-1", NO_SERVICE);
                }
            });
        }
    }

    public static void bindAgoo(Context context, String appKey, String placeId, org.android.agoo.a.c callback) {
        fail(callback);
    }

    public static void unBindAgoo(Context context, String appKey, String placeId, org.android.agoo.a.c callback) {
        fail(callback);
    }

    private static void fail(final org.android.agoo.a.c callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure("-1", NO_SERVICE);
                }
            });
        }
    }
}
