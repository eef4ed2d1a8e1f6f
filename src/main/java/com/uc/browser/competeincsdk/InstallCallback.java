/*
 * Hook that InstallDialog runs when its install button is pressed, before closing.
 */
package com.uc.browser.competeincsdk;

public interface InstallCallback {
	public void onInstall();
}
