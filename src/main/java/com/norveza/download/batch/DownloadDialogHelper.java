/*
 * Shows the yes/no questions asked before a download as two-button AlertDialog2 dialogs built from
 * string resources; every public method ends in show, which fixes the button labels.
 */
package com.norveza.download.batch;

import android.content.Context;
import android.content.DialogInterface;

import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.controller.main.R;

/**
 * The questions asked before a download starts: whether to download at all, and whether to
 * download a given size. Only "download" runs the listener.
 */
public class DownloadDialogHelper {

    public static void showConfirmDialog(Context context, DialogInterface.OnClickListener onConfirm) {
        show(context, context.getString(R.string.download_confirm_message), onConfirm);
    }

    /**
     * Shows the same dialog and message as showConfirmDialog.
     */
    public static void showDownloadConfirmDialog(Context context, DialogInterface.OnClickListener onConfirm) {
        showConfirmDialog(context, onConfirm);
    }

    /**
     * The size text is put into the resource's format string as given, so the caller decides its
     * units and rounding.
     */
    public static void showSizeConfirmDialog(Context context, String size, DialogInterface.OnClickListener onConfirm) {
        show(context, context.getString(R.string.download_size_confirm_message, size), onConfirm);
    }

    /**
     * The caller's listener goes only on the positive button; the negative one gets null, so
     * cancel just closes the dialog.
     */
    private static void show(Context context, String message, DialogInterface.OnClickListener onConfirm) {
        new AlertDialog2.AlertDialogBuilder(context)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.download_confirm_ok), onConfirm)
                .setNegativeButton(context.getString(R.string.download_confirm_cancel), null)
                .show();
    }
}
