package com.norveza.localimport;

/**
 * The import screen as its pages see it.
 */
public interface SortListener {

    /** The smart scan page was sorted by one of LocalImportMangementAcitvity.SortType. */
    void onSortChanged(int orderBy);

    /** A page's selection changed. */
    void updateBottomBar();
}
