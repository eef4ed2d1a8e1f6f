package com.norveza.activity.viewport;

/** Moves the night jump bar to the reading progress. */
class JumpBarNightUpdateRunnable implements Runnable {
    private final BookContentMenuView menu;
    private final float progress;

    JumpBarNightUpdateRunnable(BookContentMenuView menu, float progress) {
        this.menu = menu;
        this.progress = progress;
    }

    @Override
    public void run() {
        menu.jumpSeekBarNight.setFloatProgress(progress);
    }
}
