package com.norveza.browser.listener;

/**
 * Shows or hides the top bar above a web view as the user swipes; each returns whether the
 * bar changed.
 */
public interface WebScrollListener {
    boolean showTopBar();

    boolean hideTopBar();
}
