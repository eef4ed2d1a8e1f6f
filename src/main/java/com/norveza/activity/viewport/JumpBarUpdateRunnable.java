package com.norveza.activity.viewport;

/** Moves the day jump bar to the reading progress. */
class JumpBarUpdateRunnable implements Runnable {
    private final BookContentMenuView menu;
    private final float progress;

    JumpBarUpdateRunnable(BookContentMenuView menu, float progress) {
        this.menu = menu;
        this.progress = progress;
    }

    @Override
    public void run() {
        menu.jumpSeekBar.setFloatProgress(progress);
    }
}
