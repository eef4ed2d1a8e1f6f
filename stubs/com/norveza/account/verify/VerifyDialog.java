/*
 * Stand-in for the man-machine verification SDK's dialog (asked for when the account server
 * answers 2072007): it verifies no one. It shows a notice that can only be cancelled, so the
 * login is not retried.
 */
package com.norveza.account.verify;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.HashMap;

public class VerifyDialog {

    public interface VerifyListener {
        void onCancel();

        void onVerified(HashMap<String, String> extraParams);
    }

    private final Context mContext;
    private VerifyListener mListener;

    public VerifyDialog(Context context) {
        mContext = context;
    }

    public void setVerifyListener(VerifyListener listener) {
        mListener = listener;
    }

    public void show() {
        new AlertDialog.Builder(mContext)
                .setMessage("暂不支持安全验证")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (mListener != null) {
                            mListener.onCancel();
                        }
                    }
                }).show();
    }
}
