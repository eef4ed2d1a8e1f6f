package com.norveza.android.task;

/**
 * One step of a {@link TaskManager} chain. It runs on the thread its {@link RunningStatus} names
 * and hands the {@link TaskData} it returns to the next step; a null return ends the chain.
 */
public abstract class Task {

    public enum RunningStatus {
        UI_THREAD, WORK_THREAD
    }

    private final RunningStatus mRunningStatus;

    public Task(RunningStatus runningStatus) {
        mRunningStatus = runningStatus;
    }

    public RunningStatus getRunningStatus() {
        return mRunningStatus;
    }

    public abstract TaskData onExecute(TaskData taskData);
}
