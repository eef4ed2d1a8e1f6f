package com.norveza.activity.viewport;

import android.database.DataSetObserver;

/**
 * Lays a {@link HorizontialListView} out anew when its adapter's data changes; the scroll
 * position is kept.
 */
class HorizontialListDataObserver extends DataSetObserver {
    private final HorizontialListView listView;

    HorizontialListDataObserver(HorizontialListView listView) {
        this.listView = listView;
    }

    @Override
    public void onChanged() {
        synchronized (listView) {
            listView.needsReset = true;
        }
        listView.invalidate();
        listView.requestLayout();
    }

    @Override
    public void onInvalidated() {
        onChanged();
    }
}
