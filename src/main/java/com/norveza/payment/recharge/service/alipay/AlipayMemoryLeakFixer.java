/*
 * Static helpers that break references the Alipay SDK keeps to screens and tasks.
 * resolveMemoryLeak detaches a WebView held by the SDK's H5 payment activity from its parent view.
 * The three clear methods use reflection to set a named field to null, either on an SDK class or
 * on a given PayTask or AuthTask. They catch any Throwable inside, so a missing field does not
 * affect the caller.
 */
package com.norveza.payment.recharge.service.alipay;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.norveza.android.utils.reflect.ReflectUtils;
import com.norveza.base.statistics.log.LogUtils;

/**
 * 支付宝导致的内存泄漏修复
 */
public class AlipayMemoryLeakFixer {

    private static final String TAG = "AlipayMemoryLeak";

    /**
     * 释放内存，避免出现内存泄漏
     */
    public static void resolveMemoryLeak(Activity activity) {
        if (activity != null) {
            String activityName = activity.getClass().getCanonicalName();
            // Matching on the canonical name limits the work to the SDK's H5 pay activity. Any
            // other activity, or a null one, is left unchanged.
            if (TextUtils.equals(activityName, "com.alipay.sdk.app.H5PayActivity")) {
                ReflectUtils reflection = ReflectUtils.of(activity);
                // Reads field "a" by reflection and logs it. The value is used only if it is a
                // WebView, so null or any other type ends here.
                Object field = reflection.getField("a");
                LogUtils.e(TAG, "AlipayMemoryLeak.resolveMemoryLeak activity = " + activityName + ",  field = " + field);
                if (field instanceof WebView) {
                    WebView webView = (WebView) field;
                    ViewParent parent = webView.getParent();
                    // Removing the WebView from its parent ViewGroup drops the view tree's
                    // reference to it. A parent that is not a ViewGroup is left as is.
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(webView);
                    }
                }
            }
        }
    }

    /**
     * 清除支付宝导致的内存泄露问题
     */
    public static void clearAlipayPacketLeak() {
        ReflectUtils reflection;
        try {
            // Sets field "t" to null through the class-level reflection handle. Any reflection
            // failure is caught and ignored.
            reflection = ReflectUtils.ofClassName("com.alipay.sdk.packet.d");
            reflection.setField("t", null);
        } catch (Throwable e) {

        }
    }

    /**
     * Sets field "b" of the given task to null. Any failure inside the try is caught and ignored,
     * so this can be called without checks.
     */
    public static void clearPayTaskLeak(PayTask task){
        ReflectUtils reflection;
        try {
            reflection = ReflectUtils.of(task);
            reflection.setField("b", null);
        } catch (Throwable e) {

        }
    }

    /**
     * Sets field "c" of the given task to null, with failures ignored the same way.
     */
    public static void clearAuthTaskLeak(AuthTask task){
        ReflectUtils reflection;
        try {
            reflection = ReflectUtils.of(task);
            reflection.setField("c", null);
        } catch (Throwable e) {

        }
    }
}
