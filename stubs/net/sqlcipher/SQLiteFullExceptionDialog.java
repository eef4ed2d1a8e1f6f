// Stand-in for SQLCipher's storage-full dialog: shown on the activity in front (or the one being
// created, for a screen that shows it from onCreate), it offers to exit (onClickListener) or, when
// dismissed, to go on (onCancerListener). With no activity known it goes on at once.
package net.sqlcipher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;

public class SQLiteFullExceptionDialog {

    public interface OnClickListener {
        void onClickListener();

        void onCancerListener();
    }

    private static final SQLiteFullExceptionDialog INSTANCE = new SQLiteFullExceptionDialog();
    private Activity front;
    private AlertDialog dialog;

    public static SQLiteFullExceptionDialog getInstance() {
        return INSTANCE;
    }

    public void attach(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                front = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (front == activity) {
                    front = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
                front = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public void show(final OnClickListener listener) {
        if (front == null || front.isFinishing()) {
            listener.onCancerListener();
            return;
        }
        dialog = new AlertDialog.Builder(front)
                .setMessage("存储空间不足，请清理后再试")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onClickListener();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        listener.onCancerListener();
                    }
                })
                .show();
    }

    public void clear() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
