/*
 * Callback with a single method invoked once a skin has changed.
 */
package com.norveza.skin.callback;

public interface SkinChangeListener {
    void onSkinChanged();
}
