/*
 * Builds an install prompt entirely in code: a fixed-width dialog with a row holding an image and
 * a close button, a one-line message, a one-line status text that stays empty until
 * setNoInternetText fills it, and an install button. The constructor creates the views, then
 * attaches DismissClickListener to the close button and InstallClickListener to the install
 * button; both listeners act on the dialog through this object. Callers set the callback,
 * optionally set the status text, then call show().
 */
package com.uc.browser.competeincsdk;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.uc.browser.competeincsdk.util.AppPrefs;

public class InstallDialog {
	private ImageButton closeButton;
	private Button installButton;
	private TextView installMsgView;
	private Dialog dialog;
	private LinearLayout rootLayout;
	private TextView noInternetView;
	/**
	 * Read directly by InstallClickListener, which calls onInstall on it without a null check, so
	 * setCallback has to run before the install button is pressed.
	 */
	InstallCallback callback;

	/**
	 * createDialog must run before bindListeners, because the listeners are attached to buttons
	 * that exist only once the views are built.
	 */
	public InstallDialog(Context context) {
		createDialog(context);
		bindListeners();
	}

	private void createDialog(Context context) {
		dialog = new Dialog(context, R.style.dialog);
		// Touches outside the dialog do not close it.
		dialog.setCanceledOnTouchOutside(false);
		rootLayout = new LinearLayout(context);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundResource(R.drawable.bg_dialogstyle);
		LayoutParams rootParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(rootParams);

		LinearLayout closeLayout = new LinearLayout(context);
		closeLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The top row is as wide as the dialog window, whose width is set at the end of this
		// method.
		LayoutParams closeRootParams = new LayoutParams(
				(int) (context.getResources()
						.getDimension(R.dimen.dialog_width)),
				LayoutParams.WRAP_CONTENT);

		// A decorative image sits to the left of the close button in the same horizontal row.
		ImageView smallBg = new ImageView(context);
		android.widget.LinearLayout.LayoutParams smallBgParam = new android.widget.LinearLayout.LayoutParams(
				(int) (context.getResources()
						.getDimension(R.dimen.dialog_small_width)),
				(int) (context.getResources()
						.getDimension(R.dimen.dialog_small_hight)));
		smallBg.setImageDrawable(context.getResources().getDrawable(
				R.mipmap.dialog_small_bg));
		smallBgParam.leftMargin = (int) (context.getResources()
				.getDimension(R.dimen.dialog_small_leftmargin));
		closeLayout.addView(smallBg, smallBgParam);

		closeButton = new ImageButton(context);
		android.widget.LinearLayout.LayoutParams closeButtonParams = new android.widget.LinearLayout.LayoutParams(
				(int) (context.getResources()
						.getDimension(R.dimen.dialog_btn_closed)),
				(int) (context.getResources()
						.getDimension(R.dimen.dialog_btn_closed)));
		closeButtonParams.leftMargin = (int) (context.getResources()
				.getDimension(R.dimen.dialog_closed_leftmargin));
		closeButton.setBackgroundResource(R.drawable.dialog_closed_bg);

		closeLayout.addView(closeButton, closeButtonParams);
		rootLayout.addView(closeLayout, closeRootParams);

		installMsgView = new TextView(context);
		installMsgView.setGravity(Gravity.CENTER_HORIZONTAL);
		// Dimensions come back in pixels, but setTextSize(float) reads its value as sp, so each
		// size goes through AppPrefs.pxToSp to avoid scaling twice.
		installMsgView.setTextSize(AppPrefs.pxToSp(
				context,
				context.getResources().getDimension(
						R.dimen.dialog_textsize_installmsg)));
		installMsgView.setTextColor(context.getResources().getColor(
				R.color.dialog_hint_one));
		installMsgView.setText(R.string.installmsg);
		installMsgView.setSingleLine();
		android.widget.LinearLayout.LayoutParams installMsgLayoutParams = new android.widget.LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		installMsgLayoutParams.topMargin = (int) (context.getResources()
				.getDimension(R.dimen.dialog_distance_one));
		installMsgLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		rootLayout.addView(installMsgView, installMsgLayoutParams);

		// Starts with no text; setNoInternetText fills it later.
		noInternetView = new TextView(context);
		noInternetView.setGravity(Gravity.CENTER_HORIZONTAL);
		noInternetView.setTextSize(AppPrefs.pxToSp(
				context,
				context.getResources().getDimension(
						R.dimen.dialog_textsize_nointernet)));
		noInternetView.setTextColor(context.getResources().getColor(
				R.color.dialog_hint_two));
		noInternetView.setSingleLine();
		android.widget.LinearLayout.LayoutParams noInternetLayoutParams = new android.widget.LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		noInternetLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		noInternetLayoutParams.topMargin = (int) (context.getResources()
				.getDimension(R.dimen.dialog_distance_two));
		rootLayout.addView(noInternetView, noInternetLayoutParams);

		installButton = new Button(context);
		installButton.setText(context.getResources().getString(
				R.string.dialog_install));
		installButton.setGravity(Gravity.CENTER);
		installButton.setTextSize(AppPrefs.pxToSp(
				context,
				context.getResources().getDimension(
						R.dimen.dialog_textsize_install)));
		installButton.setTextColor(context.getResources().getColor(
				R.color.dialog_tv_install));
		android.widget.LinearLayout.LayoutParams installButtonParams = new android.widget.LinearLayout.LayoutParams(
				(int) (context.getResources()
						.getDimension(R.dimen.dialog_btn_install_width)),
				(int) (context.getResources()
						.getDimension(R.dimen.dialog_btn_install_hight)));
		installButtonParams.topMargin = (int) (context.getResources()
				.getDimension(R.dimen.dialog_distance_three));
		installButtonParams.bottomMargin = (int) (context.getResources()
				.getDimension(R.dimen.dialog_distance_four));
		installButtonParams.gravity = Gravity.CENTER_HORIZONTAL;
		installButton.setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.install_button_bg));
		rootLayout.addView(installButton, installButtonParams);

		// The window attributes are edited after setContentView and take effect only when passed
		// back through setAttributes below.
		dialog.setContentView(rootLayout);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = (int) (context.getResources()
				.getDimension(R.dimen.dialog_width));
		lp.height = LayoutParams.WRAP_CONTENT;
		// An empty BitmapDrawable replaces the window's default background, so only bg_dialogstyle
		// on the root layout is drawn.
		dialog.getWindow().setBackgroundDrawable(
				new android.graphics.drawable.BitmapDrawable());
		dialogWindow.setAttributes(lp);
	}

	/**
	 * Public but already called by the constructor; calling it again replaces both listeners with
	 * new ones for the same dialog.
	 */
	public void bindListeners() {
		closeButton.setOnClickListener(new DismissClickListener(this));
		installButton.setOnClickListener(new InstallClickListener(this));
	}

	public void setCallback(InstallCallback callback) {
		this.callback = callback;
	}

	/**
	 * Fills the second line of text, before or after show().
	 */
	public void setNoInternetText(String text) {
		noInternetView.setText(text);
	}

	public void show() {
		dialog.show();
	}

	/**
	 * Called by both click listeners; the dialog can be shown again afterwards with show().
	 */
	public void dismiss() {
		dialog.dismiss();
	}
}
