// Stand-in for the Agoo push SDK's Xiaomi channel, under its shortened name: there is no such
// device channel here, so registering and unregistering do nothing.
package org.android.agoo.xiaomi;

import android.content.Context;

public class c {
    public static void R(Context context, String appId, String appKey) {
    }

    public static void jK(Context context) {
    }
}
