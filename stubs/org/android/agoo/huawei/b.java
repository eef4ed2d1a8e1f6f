// Stand-in for the Agoo push SDK's Huawei channel, under its shortened name: there is no such
// device channel here, so registering does nothing.
package org.android.agoo.huawei;

import android.content.Context;

public class b {
    public static void aP(Context context) {
    }
}
