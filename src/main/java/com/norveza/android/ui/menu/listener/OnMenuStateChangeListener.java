package com.norveza.android.ui.menu.listener;

/**
 * Told when the action bar's overflow menu shows and closes. The bar calls onMenuDismiss, which
 * by default hands on to onMenuHide, so a listener may implement either.
 */
public interface OnMenuStateChangeListener {

    void onMenuShow();

    default void onMenuDismiss() {
        onMenuHide();
    }

    default void onMenuHide() {
    }
}
