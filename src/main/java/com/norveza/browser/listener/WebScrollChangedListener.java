package com.norveza.browser.listener;

import android.view.View;

/**
 * Told each time a web view scrolls, with the new and the old offsets.
 */
public interface WebScrollChangedListener {
    void onScrollChanged(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
}
