/*
 * Click handler that closes the install dialog it was built with, without running its callback.
 */
package com.uc.browser.competeincsdk;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
	final InstallDialog presenter;

	DismissClickListener(InstallDialog presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onClick(View v) {
		presenter.dismiss();
	}
}
