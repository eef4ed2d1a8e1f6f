/*
 * Checks the task chain runner. Tasks added in order run one after another, each on the main
 * thread or a worker as its RunningStatus says. Each task receives the TaskData the previous one
 * returned. The step helper logs its name, its thread and the first incoming result, then sets its
 * own name as the result. Tests poll isFinished through Screens.waitFor and then inspect the log
 * and the manager's state.
 */
package com.norveza.android.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norveza.start.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Task chains: each step on the thread it names, handing its data on.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

    /**
     * Synchronized because steps append from both the main thread and worker threads.
     */
    private final List<String> mLog = Collections.synchronizedList(new ArrayList<String>());

    /**
     * A log entry such as "b@work<a" means b ran off the main looper and received "a" as the
     * previous result. With stop true, the step returns null instead of the data it was given.
     */
    private Task step(Task.RunningStatus status, final String name, final boolean stop) {
        return new Task(status) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                // Compares loopers to tell the main thread apart; any other thread's looper
                // compares unequal.
                boolean main = Looper.myLooper() == Looper.getMainLooper();
                Object[] in = taskData.getResults();
                mLog.add(name + (main ? "@ui" : "@work") + (in == null ? "" : "<" + in[0]));
                taskData.setResults(new Object[]{name});
                return stop ? null : taskData;
            }
        };
    }

    /**
     * The assertTrue fails the test if waitFor returned without the chain having finished.
     */
    private static void runUntilFinished(TaskManager manager) throws InterruptedException {
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return manager.isFinished();
            }
        });
        assertTrue(manager.isFinished());
    }

    @Test
    public void stepsRunInOrderOnTheirThreadsAndHandOnTheirData() throws Exception {
        TaskManager manager = new TaskManager("chain");
        manager.addTask(step(Task.RunningStatus.UI_THREAD, "a", false))
                .addTask(step(Task.RunningStatus.WORK_THREAD, "b", false))
                .addTask(step(Task.RunningStatus.UI_THREAD, "c", false))
                .execute();
        // The state is RUNNING right after execute, so the chain is still in progress when execute
        // returns.
        assertEquals(TaskManager.State.RUNNING, manager.getState());
        runUntilFinished(manager);
        assertEquals("[a@ui, b@work<a, c@ui<b]", mLog.toString());
        assertEquals(TaskManager.State.FINISHED, manager.getState());

        // A manager runs again with the tasks added after its run.
        manager.addTask(step(Task.RunningStatus.WORK_THREAD, "d", false)).execute();
        runUntilFinished(manager);
        assertEquals("[a@ui, b@work<a, c@ui<b, d@work]", mLog.toString());
    }

    @Test
    public void nullDataHandsOnAnEmptyOneAndCancelEndsTheChain() throws Exception {
        // With the second constructor argument true, a's null return does not end the chain. b
        // still runs, and it logs no "<", so it received data without results.
        TaskManager manager = new TaskManager("stop", true);
        manager.addTask(step(Task.RunningStatus.WORK_THREAD, "a", true))
                .addTask(step(Task.RunningStatus.UI_THREAD, "b", false))
                .execute();
        runUntilFinished(manager);
        assertEquals("[a@work, b@ui]", mLog.toString());

        TaskManager cancelled = new TaskManager("cancel");
        cancelled.addTask(step(Task.RunningStatus.UI_THREAD, "x", false)).execute();
        // Cancelling right after execute means x never logs once the looper is drained, and the
        // state becomes CANCELED.
        cancelled.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[a@work, b@ui]", mLog.toString());
        assertEquals(TaskManager.State.CANCELED, cancelled.getState());
    }
}
