package com.norveza.android.ui.dialog;

/**
 * Told which way a two-button dialog was closed.
 */
public interface NorvezaDialog {

    void onPositiveClick();

    void onNegativeClick();

    void onDismiss();
}
