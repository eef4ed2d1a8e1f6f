package com.norveza.fragments;

/**
 * Asks the shelf controller for the server's shelf notice once the tab has settled.
 */
class DelayedInitTask implements Runnable {
    private final BookShelfParentFragment parent;

    DelayedInitTask(BookShelfParentFragment parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (parent.isNetworkAvailable()) {
            parent.controller.request(0);
        }
    }
}
