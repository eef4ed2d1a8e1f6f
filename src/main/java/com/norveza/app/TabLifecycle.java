package com.norveza.app;

/**
 * A page inside a tab host: the host tells it when its tab is selected and unselected.
 */
public interface TabLifecycle {

    void onSelected();

    void onUnSelected();

    boolean isSelected();
}
