package com.norveza.android.task;

/**
 * One step of a {@link TaskManager} chain. It runs on the thread its {@link RunningStatus} names
 * and hands the {@link TaskData} it returns to the next step; a null return hands on an empty one.
 */
public abstract class Task {

    public enum RunningStatus {
        UI_THREAD, WORK_THREAD
    }

    private final RunningStatus mRunningStatus;
    TaskManager mTaskManager;

    public Task(RunningStatus runningStatus) {
        mRunningStatus = runningStatus;
    }

    public RunningStatus getRunningStatus() {
        return mRunningStatus;
    }

    /** The chain this step was added to, for instance to cancel the steps after it. */
    public TaskManager getTaskManager() {
        return mTaskManager;
    }

    public abstract TaskData onExecute(TaskData taskData);
}
