package com.norveza.payment.listener;

import android.view.KeyEvent;

/**
 * Callbacks of a payment dialog; each one does nothing unless overridden.
 *
 * @param <T> the result handed to {@link #onSuccess} and {@link #onFail}
 */
public abstract class PaymentListener<T> {

    /** The user confirmed the payment. */
    public void onStart() {
    }

    public void onSuccess(T data, Object object) {
    }

    public void onFail(T data) {
    }

    public void onCancel() {
    }

    public void isDialogShowing(boolean isShowing) {
    }

    public void onClick(int keyCode, KeyEvent event) {
    }
}
