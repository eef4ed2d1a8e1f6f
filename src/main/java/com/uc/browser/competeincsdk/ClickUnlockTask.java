package com.uc.browser.competeincsdk;

class ClickUnlockTask implements Runnable {
    final GridItemClickListener outer;

    ClickUnlockTask(GridItemClickListener gridActHandler) {
        this.outer = gridActHandler;
    }

    @Override
    public void run() {
        // Re-enables grid clicks after the delay posted by GridItemClickListener.
        this.outer.activity.clickEnabled = true;
    }
}
