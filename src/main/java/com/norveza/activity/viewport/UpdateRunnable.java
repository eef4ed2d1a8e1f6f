package com.norveza.activity.viewport;

/** Shows the updated paid catalogue on the main thread. */
class UpdateRunnable implements Runnable {
    private final CataLogLayout layout;

    UpdateRunnable(CataLogLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        layout.showPayList(-1);
    }
}
