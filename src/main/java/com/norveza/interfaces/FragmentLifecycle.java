package com.norveza.interfaces;

/** The stages of a page (fragment) inside a tabbed host. */
public interface FragmentLifecycle {

    void onPageShow();

    void onPageHide();

    void onPageResume();

    void onPagePause();

    void onPageRefresh();

    void onPageReselect();

    void onPageDestroy();
}
