/*
 * Dismisses the card form's loading dialog only if it exists and is still showing, so a second run
 * or a run after the dialog closed does nothing.
 */
package com.norveza.activity;

/** Closes the card form's "submitting" dialog. */
class PayFormSubmitTask implements Runnable {
    private final PayFormActivity activity;

    PayFormSubmitTask(PayFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.loadingView != null && activity.loadingView.isShowing()) {
            activity.loadingView.dismiss();
        }
    }
}
