/*
 * Builds the list of dangerous permissions from the app's own manifest and keeps those still not
 * granted. getPermissions chains getRequiredPermissions, which runs an isDangerous check per name,
 * into getDeniedPermissions. The permission to change system settings is handled apart from that
 * list: it is checked with Settings.System.canWrite and requested by opening the system page. The
 * dialog helpers send each button click to a callback.
 */
package com.norveza.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.norveza.android.app.AppContext;
import com.norveza.android.ui.dialog.AlertDialog2;

import java.util.ArrayList;
import java.util.List;

/**
 * The runtime permissions the app asks for, which of them are still denied, and the permission
 * to change system settings (the reader's screen brightness and timeout).
 */
public class PermissionListHelper {

    /**
     * One method per dialog button, each receiving the dialog and the button that was clicked.
     */
    public interface DialogCallback {
        void onConfirm(DialogInterface dialog, int which);

        void onCancel(DialogInterface dialog, int which);
    }

    /**
     * This adds no methods; it only gives the write-settings dialog a type of its own.
     */
    public interface PermissionCallback extends DialogCallback {
    }

    /** The dangerous permissions the manifest requests, which the user must grant at runtime. */
    public static String[] getRequiredPermissions() {
        Context context = AppContext.getContext();
        List<String> required = new ArrayList<String>();
        try {
            PackageManager pm = context.getPackageManager();
            // GET_PERMISSIONS is needed; without it requestedPermissions is not filled in.
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // The array is null when the manifest requests no permissions.
            if (info.requestedPermissions != null) {
                for (String name : info.requestedPermissions) {
                    if (isDangerous(pm, name)) {
                        required.add(name);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always there
        }
        // The result is an empty array when nothing qualifies or the lookup fails, never null;
        // manifest order is kept.
        return required.toArray(new String[required.size()]);
    }

    private static boolean isDangerous(PackageManager pm, String name) {
        try {
            PermissionInfo permission = pm.getPermissionInfo(name, 0);
            // protectionLevel carries flag bits on top of the base level, so they are masked off
            // first; otherwise a dangerous permission with flags would not match.
            return (permission.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE)
                    == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            // A permission the system does not know is treated as not dangerous and left out of
            // the list.
            return false;
        }
    }

    public static List<String> getDeniedPermissions(Context context, String[] permissions) {
        List<String> denied = new ArrayList<String>();
        // Below API 23, permissions are granted at install, so nothing is reported denied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return denied;
        }
        // The array must be non-null; the denied names keep the input order.
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /** The required permissions that the activity still has to ask for. */
    public static List<String> getPermissions(Activity activity) {
        return getDeniedPermissions(activity, getRequiredPermissions());
    }

    public static boolean isWriteSettingsGranted(Context context) {
        // Below API 23 this is treated as granted, and canWrite is only called from API 23 up.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    public static boolean canWriteSettings(Context context) {
        return isWriteSettingsGranted(context);
    }

    /** Opens the system page where the user lets the app change settings. */
    public static void requestWriteSettings(Activity activity, int requestCode) {
        // The package: URI opens this app's own entry on the settings page. Once the activity gets
        // the result for the requestCode, call isWriteSettingsGranted again to learn the outcome.
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, requestCode);
    }

    /** Shows a dialog that explains why a permission is needed, with confirm and cancel. */
    public static AlertDialog2 showPermissionDialog(Activity activity, int messageId, int confirmId, int cancelId,
                                                    final DialogCallback callback) {
        // The callback must be non-null. It is called when a button is clicked, not when the
        // dialog is built. The builder is made non-cancellable and not closable by outside
        // touches.
        return new AlertDialog2.AlertDialogBuilder(activity)
                .setMessage(messageId)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton(confirmId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirm(dialog, which);
                    }
                })
                .setNegativeButton(cancelId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel(dialog, which);
                    }
                })
                .show();
    }

    public static AlertDialog2 createWriteSettingDialog(Activity activity, int messageId, int confirmId, int cancelId,
                                                        PermissionCallback callback) {
        return showPermissionDialog(activity, messageId, confirmId, cancelId, callback);
    }
}
