// Stand-in for the UT device-id SDK: a random id made once per install and kept in the app's
// preferences, so that it stays the same across runs.
package com.ta.utdid2.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class UTUtdid {

    private static UTUtdid sInstance;
    private final String value;

    private UTUtdid(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("utdid", Context.MODE_PRIVATE);
        String id = prefs.getString("utdid", null);
        if (id == null) {
            byte[] bytes = new byte[18];
            new SecureRandom().nextBytes(bytes);
            id = Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.URL_SAFE);
            prefs.edit().putString("utdid", id).apply();
        }
        value = id;
    }

    public static synchronized UTUtdid instance(Context context) {
        if (sInstance == null) {
            sInstance = new UTUtdid(context);
        }
        return sInstance;
    }

    public String getValue() {
        return value;
    }
}
