/*
 * Shows a two-button alert on the given activity: the positive button dismisses the dialog and
 * then finishes the activity, and the negative button only dismisses it.
 */
package com.norveza.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.controller.main.R;

/**
 * Asks before the reader is left on a chapter that is not bought yet: leave closes the screen,
 * stay keeps reading.
 */
public class BackDialog {

    /**
     * This activity is both the dialog's context and the screen that the leave button finishes, so
     * it must still be alive when show() is called.
     */
    private final Activity mActivity;

    public BackDialog(Activity activity) {
        mActivity = activity;
    }

    public void show() {
        new AlertDialog2.AlertDialogBuilder(mActivity)
                .setTitle(R.string.y4_back_dialog_title)
                .setMessage(R.string.y4_back_dialog_message)
                .setPositiveButton(R.string.y4_back_dialog_leave, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before finish() so that it does not outlive its
                        // activity's window.
                        dialog.dismiss();
                        mActivity.finish();
                    }
                })
                .setNegativeButton(R.string.y4_back_dialog_stay, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
