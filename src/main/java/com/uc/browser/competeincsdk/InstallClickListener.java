/*
 * Click handler for the install button: runs the dialog's callback first, then closes the dialog.
 */
package com.uc.browser.competeincsdk;

import android.view.View;

class InstallClickListener implements View.OnClickListener {
	final InstallDialog presenter;

	InstallClickListener(InstallDialog presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onClick(View v) {
		presenter.callback.onInstall();
		presenter.dismiss();
	}
}
