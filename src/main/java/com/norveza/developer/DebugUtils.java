/*
 * Static debug helpers that open a developer route to DebugMainActivity and keep the debug flag in
 * AndroidConfig.DEBUG. A local-catalog flag is kept in a static field. Other helpers show a
 * delayed toast about non-production or mock settings and collect system and app memory figures as
 * JSON strings in a map. When UAE is on, a script is injected into a browser view that tags its
 * XHR requests with _beta=1. The two flags are the only state kept here; each other method reads
 * what it needs when called.
 */
package com.norveza.developer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Debug;
import android.text.TextUtils;
import android.util.Log;

import com.norveza.android.AndroidConfig;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.android.app.BaseApplication;
import com.norveza.android.utils.DeviceUtils;
import com.norveza.android.utils.mock.MockConfigHelper;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.model.store.AccountStore;
import com.norveza.browser.view.SqBrowserView;
import com.norveza.common.utils.LogUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 调试用工具类
 */

public class DebugUtils {

    /**
     * Maps route strings to activity classes and is filled once, in the static initializer, with a
     * single entry.
     */
    private static final HashMap<String, Class> routeMap;

    static {
        routeMap = new HashMap<>();
        routeMap.put("setting://debug", DebugMainActivity.class);
    }

    /**
     * 打开DEBUG页面
     *
     * @param activity 当前界面
     * @param path     路由地址
     * @return true表示打开了该界面,false表示没有支持的route
     */
    public static boolean openDebugRoute(Activity activity, String path) {
        boolean result = false;
        // A null or empty path, or a path not in routeMap, returns false without touching debug
        // mode. A match turns debug mode on before the activity opens.
        if (!TextUtils.isEmpty(path) && routeMap.containsKey(path)) {
            DebugUtils.setDebugMode(true);
            // 保证debug模式一定是打开的
            Intent intent = new Intent(activity, routeMap.get(path));
            ActivityNavigator.open(activity, intent);
            result = true;
        }
        return result;
    }

    public static boolean isDebugMode() {
        return AndroidConfig.DEBUG;
    }

    static void setDebugMode(boolean isDebug) {
        AndroidConfig.DEBUG = isDebug;
    }


    /**
     * Held only in this static field, so it starts as false in each new process.
     */
    private static boolean localCatalogEnabled = false;

    public static boolean isLocalCatalogEnabled() {
        return localCatalogEnabled;
    }

    public static void setLocalCatalogEnabled(boolean localCatalogEnabled) {
        DebugUtils.localCatalogEnabled = localCatalogEnabled;
    }


    /**
     * 显示MockConfig的提示
     */
    public static void showMockConfigTip() {
        String message = "";
        // Both parts of the message are optional: with env type 1 and no mock config path, the
        // message stays empty.
        if (1 != AccountStore.getInstance().getEnvType()) {
            message = "您当前处于非线上环境，您的所有购买、充值等操作都是假数据！\n";
        }
        String path = MockConfigHelper.getMockConfigPath();
        if (!TextUtils.isEmpty(path)) {
            message = message + "您成功使用了shuqi\\MockConfig配置!";
        }
        // The anonymous Runnable can only capture effectively final locals, and message is
        // reassigned, so a final copy is made. The toast appears 500 ms later via the main
        // handler.
        final String temp = message;
        BaseApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showMessage(temp);
            }
        }, 500);
    }

    /**
     * 收集内存信息,Key:
     * sys_memory_info
     * app_memory_info
     *
     * @param context    上下文，一般最好是ApplicationContext
     * @param parameters 外部参数
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static Map<String, String> collectMemoryInfo(Context context, Map<String, String> parameters) {
        // A null parameters map is replaced by a new LinkedHashMap, while a map that is passed in
        // is filled in place and returned.
        Map<String, String> params = parameters;
        try {
            if (null == params) {
                params = new LinkedHashMap<>();
            }
            // Always works with an application context, and falls back to BaseApplication's when
            // none is given.
            if (context == null) {
                context = BaseApplication.getAppContext();
            } else {
                context = context.getApplicationContext();
            }

            Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
            Debug.getMemoryInfo(memoryInfo);

            ActivityManager am = null;
            // sys_memory_info is written only when a context is available, and totalMem is added
            // only when DeviceUtils reports it as supported.
            if (context != null) {
                JSONObject sysMemoryJson = new JSONObject();
                ActivityManager.MemoryInfo sysMemoryInfo = new ActivityManager.MemoryInfo();
                am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                am.getMemoryInfo(sysMemoryInfo);
                sysMemoryJson.put("availMem", sysMemoryInfo.availMem);
                sysMemoryJson.put("lowMemory", sysMemoryInfo.lowMemory);
                sysMemoryJson.put("threshold", sysMemoryInfo.threshold);
                if (DeviceUtils.isTotalMemSupported()) {
                    sysMemoryJson.put("totalMem", sysMemoryInfo.totalMem);
                }
                params.put("sys_memory_info", sysMemoryJson.toString());
            }

            JSONObject appMemoryJson = new JSONObject();
            appMemoryJson.put("native_heap_size", Debug.getNativeHeapSize());
            appMemoryJson.put("native_heap_alloc_size", Debug.getNativeHeapAllocatedSize());
            appMemoryJson.put("native_heap_free_size", Debug.getNativeHeapFreeSize());
            Runtime runtime = Runtime.getRuntime();
            appMemoryJson.put("max_memory", runtime.maxMemory());
            appMemoryJson.put("free_memory", runtime.freeMemory());
            appMemoryJson.put("total_memory", runtime.totalMemory());
            // The memory class values need the ActivityManager, so they are absent when no context
            // was found.
            if (am != null) {
                appMemoryJson.put("memory_class", am.getMemoryClass());
                appMemoryJson.put("large_memory_class", am.getLargeMemoryClass());
            }
            params.put("app_memory_info", appMemoryJson.toString());

            return params;
        } catch (Throwable throwable) {
            // Any Throwable stops collection, and the map is returned as it stands, so keys added
            // before the failure remain.
            if (AndroidConfig.DEBUG) {
                LogUtil.w("DevelopUtils", "get memory info exception: "
                        + Log.getStackTraceString(throwable));
            }
        }
        return params;
    }

    /**
     * UAE环境开启时，为网页发出的请求追加_beta参数
     *
     * @param sqBrowserView 网页视图
     */
    public static void injectBetaParam(final SqBrowserView sqBrowserView) {
        // Runs only while UAE is enabled. The script wraps XMLHttpRequest.open so that each URL
        // gains _beta=1: for example, /a becomes /a?_beta=1 and /a?x=2 becomes /a?x=2&_beta=1.
        if (AccountStore.getInstance().isUaeWebUrlEnabled()) {
            sqBrowserView.loadUrl("javascript:" +
                    "XMLHttpRequest.prototype.realOpen = XMLHttpRequest.prototype.open;\n" +
                    "XMLHttpRequest.prototype.open = function(method, url, state) {\n" +
                    "if(url.indexOf(\"?\") > -1){\n" +
                    "    url = url+\"&_beta=1\";\n" +
                    "} else {\n" +
                    "    url = url+\"?_beta=1\";\n" +
                    "}\n" +
                    "\n" +
                    "arguments[1] = url;\n" +
                    "return this.realOpen.apply(this, arguments);\n" +
                    "};");
        }
    }
}
