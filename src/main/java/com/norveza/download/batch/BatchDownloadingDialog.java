/*
 * Shows a notice that a batch download is running, with a button that opens the download manager
 * and a checkbox to stop future notices. The content view is inflated once in the constructor;
 * show builds the AlertDialog2 on its first call and reuses it, while dismiss drops it so the next
 * show builds a new one around the same view. Closing the dialog in any way saves the checkbox
 * choice.
 */
package com.norveza.download.batch;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.norveza.activity.BaseOfflineManagerActivity;
import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.android.utils.preference.PreferenceHelper;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.controller.main.R;

public class BatchDownloadingDialog {
    private View mRootView;
    private Activity mActivity;
    private CheckBox neverNoticeCheckBox;
    private AlertDialog2 mSqAlertDialog;

    public BatchDownloadingDialog(Activity activity) {
        mActivity = activity;
        init();
    }

    private void init() {
        mRootView = View.inflate(mActivity, R.layout.view_batch_downloading, null);
        neverNoticeCheckBox = (CheckBox) mRootView.findViewById(R.id.checkbox_never_notice);
        neverNoticeCheckBox.setChecked(false);
    }

    public void show() {
       if (mSqAlertDialog == null) {
           // The earlier dialog may still hold mRootView as its content, and a view can have only
           // one parent, so it is detached before the new dialog takes it.
           if (mRootView.getParent() instanceof ViewGroup) {
               ((ViewGroup) mRootView.getParent()).removeView(mRootView);
           }
           mSqAlertDialog = new AlertDialog2.AlertDialogBuilder(mActivity).setTitle(
                   mActivity.getResources().getString(R.string.batch_downloading_view_title)
           ).setCancelable(true).setContentView(mRootView).setNegativeButton(
                   mActivity.getResources().getString(R.string.i_know),
                   null
           ).setPositiveButton(
                   mActivity.getResources().getString(R.string.batch_downloading_show_progress),
                   new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           StatisticsAgent.onEvent("MainActivity", "batch_d_s_p");
                           BaseOfflineManagerActivity.open(mActivity, BookDownloadManagerActivity.class);

                       }
                   }
           ).setOnDismissListener(
                   new DialogInterface.OnDismissListener() {
                       @Override
                       public void onDismiss(DialogInterface dialog) {
                           saveNeverShowPreference();
                       }
                   }
           ).show();
       }else{
           mSqAlertDialog.show();
       }
    }

    public void dismiss(){
        if (mSqAlertDialog != null) {
            mSqAlertDialog.dismiss();
            // Clearing the reference makes the next show build a fresh dialog.
            mSqAlertDialog = null;
        }
    }

    private void saveNeverShowPreference() {
        // Only a checked box writes the preference, and only true is ever written, so once set it
        // is never cleared here.
        if (neverNoticeCheckBox.isChecked()) {
            StatisticsAgent.onEvent("MainActivity", "batch_d_n_p");

            PreferenceHelper.putBoolean("com.norveza.controller_preferences",
                    "never_show_downloading_view", true);
        }
    }
}
