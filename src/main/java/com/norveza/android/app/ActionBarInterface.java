package com.norveza.android.app;

/**
 * Where a screen puts its {@link ActionBar}.
 */
public interface ActionBarInterface {

    enum ActionBarMode {
        /** No bar. */
        NONE,
        /** The bar at the top of the screen. */
        TOP,
        /** The bar laid over the top of the content. */
        HOVER,
        /** The content laid out below the bar. */
        BELOW
    }
}
