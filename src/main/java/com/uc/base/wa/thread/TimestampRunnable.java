package com.uc.base.wa.thread;

class TimestampRunnable implements Runnable {
    private final Runnable target;

    TimestampRunnable(Runnable runnable) {
        this.target = runnable;
    }

    @Override
    public void run() {
        // Mark the wrapped task as running since now; cleared once it returns.
        WaThreadMonitor.taskStartTime = System.currentTimeMillis();
        this.target.run();
        WaThreadMonitor.taskStartTime = 0;
    }
}
