/*
 * Shows a full-screen coloured window above everything as an eye-protection tint, held in static
 * fields, so one overlay view is shared by the process. openProtectMode and closeProtectMode check
 * overlay permission, build the state lazily through init, and add or remove the view, with
 * protectModeOn guarding against a double add. releaseViews drops everything, so the next open
 * rebuilds it from a new context. The remaining methods check permission through an app op or
 * application flags, and open a vendor permission editor when an activity resolves the intent.
 */
package com.norveza.y4.view.functionhelper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.y4.R;

import java.lang.reflect.Method;
import java.util.List;

public class ProtectEyeModeHelper {

    private static final String TAG = "ProtectModeUtil";

    private static WindowManager mWindowManager;
    private static WindowManager.LayoutParams layoutParams;
    private static View protectView;
    private static boolean protectModeOn = false;

    /**
     * Each piece is built only when null, so later contexts are ignored until releaseViews clears
     * the fields; the view keeps the context it was created with.
     */
    public static void init(Context context) {
        if (null == mWindowManager)
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        if (protectView == null) {
            protectView = new ProtectEyeModeView(context);
            // Color.parseColor throws IllegalArgumentException for an unparseable string; from
            // open or close, that lands in their catch-all.
            protectView.setBackgroundColor(Color.parseColor(context.getString(R.string.protect_mode_color)));
            protectView.postInvalidate();
        }

        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            // From API 26, apps must use TYPE_APPLICATION_OVERLAY for overlay windows; earlier
            // levels take the system overlay type, and below API 23 a toast window.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |//悬浮窗不接受事件
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_FULLSCREEN;
            // TRANSLUCENT lets a colour with alpha blend with the app below, and the layout flags
            // let the window cover the whole screen, including the status bar area.
            layoutParams.format = PixelFormat.TRANSLUCENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.CENTER;
        }
    }

    /**
     * Reads a system property through reflection on the hidden SystemProperties.get(String,
     * String), only when Build.MANUFACTURER matches. Otherwise, or when reflection throws, it
     * returns the four-letter string "null", not a null reference.
     */
    public static String getMiuiVersionName() {
        String version = "null";
        try {
            if ("Xiaomi".equals(Build.MANUFACTURER)) {
                Class cls = Class.forName("android.os.SystemProperties");
                Method method = cls.getDeclaredMethod("get", new Class[]{String.class, String.class});
                // The Class object is passed as receiver, which Method.invoke ignores for a static
                // method.
                Object invoke = method.invoke(cls, new Object[]{"ro.miui.ui.version.name", null});
                version = (String) invoke;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }


    /**
     * Builds an intent for a permission-editor activity: for version name "V5" one class keyed by
     * the app's uid, for any other value, including the "null" fallback, another class keyed by
     * package name.
     */
    public static void openPermissionSettings(Context context) {
        Intent intent = null;
        intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        //打开对应的miui权限设置
        if ("V5".equals(getMiuiVersionName())) {
            PackageInfo pInfo = null;
            try {
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.error("jdoe", "error");
            }
            intent.setClassName("com.miui.securitycenter", "com.miui.securitycenter.permission.AppPermissionsEditor");
            intent.putExtra("extra_package_uid", pInfo.applicationInfo.uid);
        } else {
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
        }
        // Started only when some activity resolves the intent and the context is an Activity; a
        // non-Activity context does nothing and shows no toast.
        if (isIntentAvailable(context, intent)) {

            if (context instanceof Activity) {
                ((Activity) context).startActivity(intent);
                ToastUtils.showToast("需要先打开权限管理\n中的悬浮窗权限");
            }
        } else {
            LogUtils.error("jdoe", "Intent is not available!");
            ToastUtils.showToast(context.getString(R.string.nopermission));
        }

    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            // MATCH_DEFAULT_ONLY keeps only activities with CATEGORY_DEFAULT, which startActivity
            // needs for implicit intents; a null manager or empty result gives false.
            List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if ((resolveInfo != null) && (resolveInfo.size() > 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Separate from checkOverlayPermission, which open and close use: this checks the app op on
     * API 19 and up, and tests a bit in the application flags below that.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean hasOverlayPermission(Context context) {
        boolean result;
        //19之后可以使用AppOpsManager检查
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            result = checkAppOp(context, 24);//AppOpsManager.OP_SYSTEM_ALERT_WINDOW
        } else {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            result = ((applicationInfo.flags & 0x8000000) == 0x8000000);
        }
        return result;
    }

    /**
     * Calls AppOpsManager.checkOp(int, int, String) by reflection with Binder.getCallingUid, which
     * outside an incoming binder call is this process's uid. Only MODE_ALLOWED gives true; any
     * exception, or an API below 19, gives false.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean checkAppOp(Context context, int op) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Class clazz = manager.getClass();
                Method method = clazz.getDeclaredMethod("checkOp", new
                        Class[]{int.class, int.class, String.class});
                int returnValue = (int) method.invoke(manager, new Object[]{op, Binder.getCallingUid(),
                        context.getPackageName()});
                LogUtils.error(TAG, "0 invoke " + returnValue);
                return AppOpsManager.MODE_ALLOWED == returnValue;
            } catch (Exception e) {
                LogUtils.error(TAG, e);
            }
        } else {
            LogUtils.error(TAG, "Below API 19 cannot invoke!");
        }

        return false;
    }

    /**
     * 进入护眼模式，该方法有window层悬浮view
     */
    public static void openProtectMode(Context context) {
        try {
            // Without permission the call does nothing. The view is detached first because adding
            // a view that is still attached throws, and protectModeOn is set only after addView
            // succeeds, so a caught failure leaves it false and a later call tries again.
            if (checkOverlayPermission(context)) {
                if (protectModeOn) return;
                init(context);
                LogUtils.info("ProtectModeUtil", "openProtectMode");
                if (protectView.getParent() != null) {
                    mWindowManager.removeView(protectView);
                }
                mWindowManager.addView(protectView, layoutParams);
                protectModeOn = true;
            }
        } catch (Throwable e) {
            LogUtils.error(TAG, e);
        }

    }

    /**
     * 关闭护眼模式
     */
    public static void closeProtectMode(Context context) {
        try {
            // Without permission on API 23 and up, this returns before removing the view and
            // protectModeOn stays set; releaseViews removes the view with no permission check.
            if (checkOverlayPermission(context)) {
                if (!protectModeOn) return;
                init(context);
                LogUtils.info("ProtectModeUtil", "closeProtectMode");
                if (protectView.getParent() != null) {
                    mWindowManager.removeView(protectView);
                }
                protectModeOn = false;
            }
        } catch (Throwable e) {
            LogUtils.error(TAG, e);
        }
    }

    /**
     * Removes the tint window if it is attached, drops the references and clears protectModeOn.
     */
    public static void releaseViews() {
        if (mWindowManager != null && protectView != null && protectView.getParent() != null) {
            mWindowManager.removeView(protectView);
        }
        protectModeOn = false;
        // Nulling the fields makes the next init rebuild everything from the context it is given.
        mWindowManager = null;
        protectView = null;
        layoutParams = null;
    }

    /**
     * 检测是否开启浮窗权限
     */
    private static boolean checkOverlayPermission(Context context) {
        boolean result = true;
        // Below API 23 the result is true without any check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean canDraw = false;
            canDraw = Settings.canDrawOverlays(context);
            if (canDraw) {
                LogUtils.debug(TAG, "获取权限成功");
            } else {
                result = false;

            }
        }
        return result;
    }

}
