package com.norveza.activity.viewport;

/**
 * Told when the user pulls a {@link NorvezaWebView} down to reload it, and when the reloaded
 * page has finished.
 */
public interface WebLoadStateListener {
    void refreshTriggered();

    void refreshFinished(String url);
}
