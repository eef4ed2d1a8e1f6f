/*
 * Wraps one update prompt dialog that is built at construction. The positive button asks
 * UpdateChecker to prompt for an update and then notifies the optional callback; the negative
 * button and dismissal only notify the callback. show and onDismiss act only when the context is
 * an Activity that is not finishing.
 */
package com.norveza.y4.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;

import com.norveza.android.ui.dialog.NorvezaDialog;
import com.norveza.android.ui.dialog.AlertDialog2.AlertDialogBuilder;
import com.norveza.controller.main.R;
import com.norveza.service.update.UpdateChecker;

public class UpdateDialogHelper {
    private final Context mContext;
    private AlertDialogBuilder updateDialog;

    /**
     * May stay null; every listener checks it before use.
     */
    private NorvezaDialog callback;

    /**
     * buildDialog runs inside this(context) before callback is set. This works because the
     * listeners read the field at click time, not at build time.
     */
    public UpdateDialogHelper(Context context, NorvezaDialog callback) {
        this(context);
        this.callback = callback;
    }

    public UpdateDialogHelper(Context context) {
        mContext = context;
        buildDialog();
    }

    private void buildDialog() {
        updateDialog = new AlertDialogBuilder(mContext);
        updateDialog.setTitleVisible(true)
                .setTitle(R.string.update_view_title)
                .setMessage(R.string.update_view_message)
                .setCancelable(false)
                .setButtonStyle(1)
                .setMessageGravity(Gravity.CENTER)
                .setPositiveButton(R.string.update_view_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The update prompt is started before the callback is told about the
                        // click.
                        UpdateChecker.getInstance().tryPromptUpdate(false, true);

                        if (callback != null) {
                            callback.onPositiveClick();
                        }
                    }
                })
                .setNegativeButton(R.string.update_view_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onNegativeClick();
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (callback != null) {
                            callback.onDismiss();
                        }
                    }
                });
    }

    /**
     * Skips showing on a non-Activity context or a finishing Activity, where adding a dialog
     * window can fail.
     */
    public void show() {
        if ((mContext instanceof Activity)
                && updateDialog != null
                && !((Activity) mContext).isFinishing()) {
            updateDialog.show();
        }
    }

    /**
     * Same guard as show; despite the name, it dismisses the dialog rather than reacting to a
     * dismissal.
     */
    public void onDismiss() {
        if ((mContext instanceof Activity)
                && updateDialog != null
                && !((Activity) mContext).isFinishing()) {
            updateDialog.dismiss();
        }
    }
}
