package com.norveza.android.task;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the tasks added to it one after another, each on the thread it names (the main thread or
 * a worker), handing each task's {@link TaskData} to the next. Tasks added after a run has ended
 * start with the next {@link #execute()}.
 */
public class TaskManager {

    public enum State {
        READY, RUNNING, FINISHED, CANCELED
    }

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "TaskManager");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final String mName;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final LinkedList<Task> mTasks = new LinkedList<Task>();
    private volatile State mState = State.READY;

    public TaskManager() {
        this(null, false);
    }

    public TaskManager(String name) {
        this(name, false);
    }

    /**
     * @param reusable true where the caller runs the manager more than once; every manager here
     *                 can be run again, so the flag changes nothing
     */
    public TaskManager(String name, boolean reusable) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public synchronized TaskManager addTask(Task task) {
        task.mTaskManager = this;
        mTasks.add(task);
        return this;
    }

    public TaskManager next(Task task) {
        return addTask(task);
    }

    public TaskManager submit(Task task) {
        addTask(task);
        execute();
        return this;
    }

    public TaskManager execute() {
        return execute(new TaskData());
    }

    public synchronized TaskManager execute(TaskData data) {
        if (mState == State.RUNNING) {
            return this;
        }
        mState = State.RUNNING;
        runNext(data);
        return this;
    }

    public State getState() {
        return mState;
    }

    public boolean isFinished() {
        return mState == State.FINISHED || mState == State.CANCELED;
    }

    /** Drops the tasks not yet started; a task that runs now ends its run. */
    public synchronized void cancel() {
        mTasks.clear();
        mState = State.CANCELED;
    }

    public void cancelAll() {
        cancel();
    }

    public void stop() {
        cancel();
    }

    public void shutdown() {
        cancel();
    }

    private synchronized void runNext(final TaskData data) {
        if (mState != State.RUNNING) {
            return;
        }
        final Task task = mTasks.poll();
        if (task == null) {
            mState = State.FINISHED;
            return;
        }
        // A task that hands nothing on leaves the next one an empty TaskData.
        final TaskData next = data != null ? data : new TaskData();
        Runnable step = new Runnable() {
            @Override
            public void run() {
                if (mState != State.RUNNING) {
                    return;
                }
                runNext(task.onExecute(next));
            }
        };
        if (task.getRunningStatus() == Task.RunningStatus.UI_THREAD) {
            mMainHandler.post(step);
        } else {
            WORKERS.execute(step);
        }
    }
}
