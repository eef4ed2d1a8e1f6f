/*
 * Builds and shows an AlertDialog with a title, a message and two buttons, and returns it already
 * showing. The left text labels the negative button and the right text the positive one. Each
 * button calls its View listener with a null view; a null listener leaves the button only closing
 * the dialog.
 */
package com.norveza.common.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Shows a two-button message dialog; each button runs its listener.
 */
public class DialogUtil {

    public static Dialog createDialog(Context context, String title, String message, String leftText,
                                      String rightText, final View.OnClickListener leftListener,
                                      final View.OnClickListener rightListener) {
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setNegativeButton(leftText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (leftListener != null) {
                            // Listeners receive null as the view, so they must not read it.
                            leftListener.onClick(null);
                        }
                    }
                })
                .setPositiveButton(rightText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (rightListener != null) {
                            rightListener.onClick(null);
                        }
                    }
                }).create();
        dialog.show();
        return dialog;
    }
}
