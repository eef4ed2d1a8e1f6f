// Stand-in for the WA statistics SDK (its server isn't reachable here), under the shortened names its callers use: the app's adapter, which gives the SDK storage, transport, encryption and device fields. The
// adapter made last is the one in use.
package com.uc.base.wa.adapter;

import android.content.Context;

import java.io.File;
import java.util.HashMap;

public abstract class a_2 {

    private static a_2 sInstance;
    private static Context sContext;

    protected a_2() {
        sInstance = this;
    }

    public static a_2 a() {
        return sInstance;
    }

    /** The host gives the SDK its context. */
    public static void a(Context context) {
        sContext = context.getApplicationContext();
    }

    public Context b() {
        return sContext;
    }

    public abstract void c();

    public abstract void b(String message);

    public abstract byte[] a(byte[] data);

    public abstract boolean a(byte[] data, File file);

    public abstract byte[] a(File file);

    public abstract c a(String url, byte[] body);

    public abstract HashMap m();

    public abstract String j();

    public abstract boolean i();

    public abstract boolean h();

    public abstract String[] l();

    public abstract String g();

    public abstract String k();

    public abstract Class n();
}
