package com.norveza.activity;

import android.app.ProgressDialog;


/**
 * Clears the cache in the background: the cache folders and the temporary catalogues, then closes
 * the progress dialog.
 */
class CacheClearTask implements Runnable {
    private final SoftwareSettingActivity mActivity;
    private final ProgressDialog mDialog;

    CacheClearTask(SoftwareSettingActivity activity, ProgressDialog dialog) {
        mActivity = activity;
        mDialog = dialog;
    }

    @Override
    public void run() {
        mActivity.deleteDirectory(mActivity.getCacheDir().getAbsolutePath());
        mActivity.clearTempCatalog();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDialog.dismiss();
            }
        });
    }
}
