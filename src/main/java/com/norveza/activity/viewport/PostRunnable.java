package com.norveza.activity.viewport;

/** Shows the catalog's progress overlay once a download starts. */
class PostRunnable implements Runnable {
    private final CataLogLayout layout;

    PostRunnable(CataLogLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        layout.showProgress();
    }
}
