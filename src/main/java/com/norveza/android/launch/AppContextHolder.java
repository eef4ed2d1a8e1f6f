package com.norveza.android.launch;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Start-up milestones. A {@link TokenHandler} registered on a milestone at a position runs once
 * the milestone is reached (at once when it already is), after the handlers at lower positions.
 * Each of its steps 0, 1, ... is posted to the main thread on its own, until a step returns true
 * or the step passes {@link TokenHandler#getMaxStep()}. A handler registered with a timeout also
 * runs when the timeout passes before the milestone is reached.
 */
public class AppContextHolder {

    public interface TokenHandler {
        /** @return true when the handler is done, false to be called again with the next step */
        boolean handleToken(int milestoneId, int step);

        int getMaxStep();
    }

    private static final AppContextHolder INSTANCE = new AppContextHolder();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Handler mAsyncHandler;
    private final Map<Integer, Milestone> mMilestones = new HashMap<Integer, Milestone>();

    public static AppContextHolder getInstance() {
        return INSTANCE;
    }

    public Handler getMainHandler() {
        return mMainHandler;
    }

    public synchronized Handler getAsyncHandler() {
        if (mAsyncHandler == null) {
            HandlerThread thread = new HandlerThread("AppContextHolder");
            thread.start();
            mAsyncHandler = new Handler(thread.getLooper());
        }
        return mAsyncHandler;
    }

    public void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    /** Declares the milestones; each starts as not reached. */
    public synchronized void initMilestones(int[] milestoneIds) {
        for (int id : milestoneIds) {
            milestone(id);
        }
    }

    public synchronized void reachMilestone(int milestoneId) {
        Milestone milestone = milestone(milestoneId);
        if (!milestone.reached) {
            milestone.reached = true;
            runNext(milestone);
        }
    }

    /** Records a start-up step; the step ids are milestone ids. */
    public void recordStep(int milestoneId) {
        reachMilestone(milestoneId);
    }

    public void register(int milestoneId, int position, TokenHandler handler) {
        registerHandler(milestoneId, position, handler);
    }

    public synchronized void registerHandler(int milestoneId, int position, TokenHandler handler) {
        Milestone milestone = milestone(milestoneId);
        Entry entry = new Entry(milestone, position, handler);
        int i = 0;
        while (i < milestone.pending.size() && milestone.pending.get(i).position <= position) {
            i++;
        }
        milestone.pending.add(i, entry);
        runNext(milestone);
    }

    public synchronized void registerHandlerWithTimeout(int milestoneId, int position,
            long timeoutMillis, TokenHandler handler) {
        registerHandler(milestoneId, position, handler);
        final Milestone milestone = milestone(milestoneId);
        for (final Entry entry : milestone.pending) {
            if (entry.handler == handler && !milestone.reached) {
                mMainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (AppContextHolder.this) {
                            if (!milestone.pending.remove(entry)) {
                                return;
                            }
                        }
                        runStep(entry, 0, false);
                    }
                }, timeoutMillis);
            }
        }
    }

    private Milestone milestone(int id) {
        Milestone milestone = mMilestones.get(id);
        if (milestone == null) {
            milestone = new Milestone(id);
            mMilestones.put(id, milestone);
        }
        return milestone;
    }

    /** Starts the next pending handler of a reached milestone when none of its handlers runs. */
    private synchronized void runNext(Milestone milestone) {
        if (!milestone.reached || milestone.running || milestone.pending.isEmpty()) {
            return;
        }
        milestone.running = true;
        final Entry entry = milestone.pending.remove(0);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                runStep(entry, 0, true);
            }
        });
    }

    private void runStep(final Entry entry, final int step, final boolean inSequence) {
        boolean done = entry.handler.handleToken(entry.milestone.id, step)
                || step + 1 > entry.handler.getMaxStep();
        if (!done) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    runStep(entry, step + 1, inSequence);
                }
            });
        } else if (inSequence) {
            synchronized (this) {
                entry.milestone.running = false;
                runNext(entry.milestone);
            }
        }
    }

    private static class Milestone {
        final int id;
        boolean reached;
        boolean running;
        final List<Entry> pending = new ArrayList<Entry>();

        Milestone(int id) {
            this.id = id;
        }
    }

    private static class Entry {
        final Milestone milestone;
        final int position;
        final TokenHandler handler;

        Entry(Milestone milestone, int position, TokenHandler handler) {
            this.milestone = milestone;
            this.position = position;
            this.handler = handler;
        }
    }
}
