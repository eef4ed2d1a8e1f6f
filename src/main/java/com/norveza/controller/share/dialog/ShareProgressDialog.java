package com.norveza.controller.share.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import com.norveza.controller.share.R;

/**
 * The wait dialog shown while a share is made ready (the share SDK shows it through
 * Config.dialog).
 */
public class ShareProgressDialog extends ProgressDialog {

    public ShareProgressDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.share_progress_text));
        setCancelable(false);
    }
}
