/*
 * Shows an app-update prompt built from the pop fields of an UpdateInfo and turns the user's
 * choice into UpdateChecker calls. onCreate binds the views, wires the ignore-version checkbox and
 * calls updateButtons. updateButtons stores whether the APK is already downloaded in the
 * downloaded flag, which onClick and show then use for labels, statistics event names and a toast.
 * The right button starts or asks about a download. Cancelling, through the left button or the
 * back key, reaches onCancel, which may start a background prepareUpdate. Forced updates hide the
 * left button and checkbox and swallow the back key.
 */
package com.norveza.service.update;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.activity.viewport.BaseDialog;
import com.norveza.android.app.AppContext;
import com.norveza.android.ui.CornerFrameLayout;
import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.android.utils.DisplayUtils;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.utils.MonthTicketStore;
import com.norveza.controller.main.R;

import java.security.InvalidParameterException;

public class UpdateDialog extends BaseDialog implements android.content.DialogInterface.OnCancelListener, android.view.View.OnClickListener {
	
	private CheckBox checkBox;
	private Context mContext;
	private TextView rightButton, leftButton;
	private UpdateInfo updateInfo;
	private TextView silenceTipsView;
	/**
	 * Set by updateButtons from UpdateChecker.isApkDownloaded and false until onCreate has run; it
	 * picks the right-button label, the tips visibility and which statistics event names are sent.
	 */
	private boolean downloaded;
	
	private static final String TAG = "UpdateDialog";
	
	public UpdateDialog(Context context, UpdateInfo updateInfo) {
		super(context, R.style.UpdateDialog);
		mContext = context;
		this.updateInfo = updateInfo;
		// Every other method dereferences updateInfo without a check, so null is rejected here,
		// after the BaseDialog constructor has already run.
		if (this.updateInfo == null) {
            throw new InvalidParameterException("updateInfo can't be null");
        }
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_dialog_update);
		((TextView)findViewById(R.id.dialogTitle)).setText(mContext.getString(R.string.update_dialog_title));
		((TextView)findViewById(R.id.dialog_update_description)).setText(updateInfo.getPopIntro(true));
		((CornerFrameLayout)findViewById(R.id.corner_frameLayout)).setCornerRadius(DisplayUtils.dip2px(getContext(),8.0f));

		silenceTipsView = (TextView)findViewById(R.id.silenceDownloadedTipsTv);
		leftButton = (TextView)findViewById(R.id.dialogLeftBtn);
		rightButton = (TextView)findViewById(R.id.dialogRightBtn);
		checkBox = (CheckBox) findViewById(R.id.dialogCheckBox);
		// Checking stores the current pop version as ignored, so onCancel skips its background
		// prepare for it; unchecking overwrites it with Integer.MIN_VALUE (0x80000000), which
		// differs from the pop version unless the pop version is that very value.
		checkBox.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
				if(flag) {
					MonthTicketStore.saveIgnoreVersion(mContext, updateInfo.getPopVersion(true));
				}
				else {
					MonthTicketStore.saveIgnoreVersion(mContext, 0x80000000);
				}
			}
		});
		updateButtons();
		setOnCancelListener(this);
	}
	
	private void updateButtons() {
		rightButton.setVisibility(View.VISIBLE);
		// Queried once per onCreate, so if the file appears or disappears afterwards the labels
		// and the downloaded flag keep their earlier values.
		downloaded = UpdateChecker.getInstance().isApkDownloaded(updateInfo.getPopUrl(true), updateInfo.getPopMd5(true));
		silenceTipsView.setVisibility(downloaded ? View.VISIBLE : View.GONE);
		rightButton.setOnClickListener(this);
		if (!updateInfo.isForceUpdate()) {
			rightButton.setText(downloaded ? R.string.update_dialog_positive_install_btn : R.string.update_dialog_positive_btn);
			leftButton.setVisibility(View.VISIBLE);
			checkBox.setVisibility(View.VISIBLE);
			leftButton.setText(R.string.update_dialog_negative_btn);
			leftButton.setOnClickListener(this);
		} else {
			rightButton.setText(downloaded ? R.string.update_dialog_positive_install_btn : R.string.update_dialog_single_btn);
			leftButton.setVisibility(View.GONE);
			checkBox.setVisibility(View.GONE);
			findViewById(R.id.dialogBtnPadding).setVisibility(View.GONE);
			((LinearLayout.LayoutParams) rightButton.getLayoutParams()).setMargins(60, 0, 60, 0);
		}
	}

	public void onClick(View view) {
		// Holds the startDownloadTask result; only the value 1 keeps this dialog open, and every
		// other path, including the ready-APK branch and the confirmation branch, leaves it at 0
		// and dismisses.
		int i = 0;
		if (view == rightButton) {
			StatisticsAgent.onEvent("UpdateDialog", downloaded ? "u_dlg_c_d" : "u_dlg_c");

			// When the APK is ready nothing else runs here and i stays 0, so the dialog is simply
			// dismissed.
			if (UpdateChecker.getInstance().isApkReady(updateInfo, false, true)) { // 已下载

			} else {
				int netType = NetworkUtils.getNetType(AppContext.getContext());
				// Types 1 and 0 start the download at once; any other type opens an AlertDialog2
				// whose positive button calls prepareUpdate, while this dialog is dismissed
				// beneath it.
				if (netType == 1 || netType == 0) {
					// 网络环境可用 开始下载
					i = UpdateChecker.getInstance().startDownloadTask(false, updateInfo.getPopUrl(true));
				} else {
					new AlertDialog2.Builder(mContext).setGravity(Gravity.CENTER)
							.setMessage(getContext().getResources().getString(R.string.not_wifi_notice))
							.setPositiveButton(getContext().getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									UpdateChecker.getInstance().prepareUpdate(updateInfo, false, true);
								}
							})
							.setNegativeButton(getContext().getResources().getString(R.string.cancel), null)
							.show();
				}
				// A downloaded flag with no ready APK means the earlier file can no longer be
				// used, so the user is told it will be downloaded again.
				if (downloaded && i != 1) {
					ToastUtils.showToast(getContext().getString(R.string.update_dialog_redownload_when_delete));
				}
			}
			if (i != 1) {
				dismiss();
			}
		} else if (view == leftButton) {
			cancel();
		}
	}

	public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
		// In forced mode the back key is consumed by returning true, so the dialog cannot be
		// cancelled this way; otherwise the base class handles it and may cancel, reaching
		// onCancel.
		if (keyCode == KeyEvent.KEYCODE_BACK && updateInfo.isForceUpdate()) {

		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	@Override
	protected int getStyle() {
		return 4;
	}

	public void onCancel(DialogInterface dialoginterface) {
		// Example: with pop version 120 stored by the checkbox, the comparison fails and nothing
		// is prepared; after unchecking, the stored Integer.MIN_VALUE differs and network type 1
		// triggers prepareUpdate(updateInfo, true, true).
		int lastCheckCode = MonthTicketStore.getIgnoreVersion(mContext);
		if (updateInfo.getPopVersion(true) != lastCheckCode && NetworkUtils.getNetType(mContext) == 1) {
			LogUtils.i(TAG, "onCancel: net is wifi");
			UpdateChecker.getInstance().prepareUpdate(updateInfo, true, true);
		}
	}
    
	public void show() {
		// Dialog.show runs onCreate on the first show, so downloaded is already computed before
		// the event name is chosen.
		super.show();
		StatisticsAgent.onEvent("UpdateDialog", downloaded ? "u_dlg_s_d" : "u_dlg_s");
	}
}
