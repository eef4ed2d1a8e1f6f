// Stand-in for the TLog logging SDK, under the shortened names its caller uses: its log calls,
// handed on to Android's log at the level that the app's LogFacade names for each.
package com.taobao.tao.log;

import android.text.TextUtils;
import android.util.Log;

public class f {

    private static String format(String msg, Object[] args) {
        return args == null || args.length == 0 ? msg : String.format(msg, args);
    }

    private static String join(String[] parts) {
        return parts == null ? "" : TextUtils.join(" ", parts);
    }

    public static void i(String tag, String msg, Object... args) {
        Log.i(tag, format(msg, args));
    }

    public static void j(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args));
    }

    public static void k(String tag, String msg, Object... args) {
        Log.w(tag, format(msg, args));
    }

    public static void l(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }

    public static void m(String tag, String msg, Object... args) {
        Log.v(tag, format(msg, args));
    }

    public static void f(String msg, String... parts) {
        Log.v(msg, join(parts));
    }

    public static void g(String msg, String... parts) {
        Log.d(msg, join(parts));
    }

    public static void h(String msg, String... parts) {
        Log.w(msg, join(parts));
    }

    public static void i(String msg, String... parts) {
        Log.i(msg, join(parts));
    }

    public static void j(String msg, String... parts) {
        Log.e(msg, join(parts));
    }

    public static void j(String tag, String msg, Throwable t) {
        Log.d(tag, msg, t);
    }

    public static void k(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    public static void fK(String op, String msg) {
        Log.i(op, msg);
    }

    public static void fL(String op, String msg) {
        Log.i(op, msg);
    }

    public static void fM(String op, String msg) {
        Log.i(op, msg);
    }

    public static void fN(String op, String msg) {
        Log.i(op, msg);
    }

    public static void fO(String op, String msg) {
        Log.i(op, msg);
    }

    public static void fP(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void L(String tag, String a, String b, String c) {
        Log.i(tag, a + " " + b + " " + c);
    }

    public static void bF(String tag, String a, String b) {
        Log.i(tag, a + " " + b);
    }

    public static void bG(String tag, String a, String b) {
        Log.i(tag, a + " " + b);
    }
}
