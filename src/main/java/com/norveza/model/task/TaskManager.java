package com.norveza.model.task;

/** Holds the callback through which a screen hears its data task. */
public class TaskManager {

    /** Hears a data task's result and its stages. */
    public interface DataCallback {
        void onDataResult(int action, Object data);

        void onTaskFailed();

        void onTaskResumed();

        void onTaskCompleted();

        void onTaskStarted();

        void onTaskCanceled();

        void onTaskWaiting();

        void onTaskPaused();
    }
}
