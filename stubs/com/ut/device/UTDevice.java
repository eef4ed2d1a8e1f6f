// Stand-in for the UT device-id SDK's entry: hands on to UTUtdid's per-install id.
package com.ut.device;

import android.content.Context;

import com.ta.utdid2.device.UTUtdid;

public class UTDevice {
    public static String getUtdid(Context context) {
        return UTUtdid.instance(context).getValue();
    }
}
