package com.norveza.skin.callback;

/**
 * Something that redraws itself when the skin changes.
 */
public interface SkinThemeable {
    void onThemeUpdate();
}
