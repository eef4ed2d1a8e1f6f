package com.norveza.activity.viewport;

/** Saves the reading progress picked on the jump bar, off the main thread. */
class ProgressSaveRunnable implements Runnable {
    private final BookContentMenuView menu;
    private final float progress;

    ProgressSaveRunnable(BookContentMenuView menu, float progress) {
        this.menu = menu;
        this.progress = progress;
    }

    @Override
    public void run() {
        if (menu.callback != null) {
            menu.callback.setProgress(progress);
        }
    }
}
