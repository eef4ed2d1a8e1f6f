/*
 * Hands each scroll event from one source on to every listener added to it, in the order they were
 * added.
 */
package com.norveza.browser;

import android.view.View;

import com.norveza.browser.listener.WebScrollChangedListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The browser's scroll listener: passes each scroll on to the listeners added to it.
 */
public class BrowserScrollListener implements WebScrollChangedListener {

    /**
     * The copy-on-write list lets a listener add or remove one during onScrollChanged: the loop
     * walks a snapshot, so a listener removed now still gets this event, and one added now starts
     * with the next.
     */
    private final List<WebScrollChangedListener> mListeners = new CopyOnWriteArrayList<>();

    public void addScrollChangedListener(WebScrollChangedListener listener) {
        // The contains check, which uses equals, keeps each listener in the list only once.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeScrollChangedListener(WebScrollChangedListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onScrollChanged(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        for (WebScrollChangedListener listener : mListeners) {
            listener.onScrollChanged(view, scrollX, scrollY, oldScrollX, oldScrollY);
        }
    }
}
