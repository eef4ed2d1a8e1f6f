/*
 * Declares two callbacks, one for a settings change and one for destruction.
 */
package com.norveza.y4.view;

public interface ReadViewCallback {
    void onSettingsChanged();

    void onDestroy();
}
