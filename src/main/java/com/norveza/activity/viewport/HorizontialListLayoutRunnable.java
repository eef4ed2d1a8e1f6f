package com.norveza.activity.viewport;

/**
 * Asks a {@link HorizontialListView} for its next layout while its scroller still runs.
 */
class HorizontialListLayoutRunnable implements Runnable {
    private final HorizontialListView listView;

    HorizontialListLayoutRunnable(HorizontialListView listView) {
        this.listView = listView;
    }

    @Override
    public void run() {
        listView.requestLayout();
    }
}
