package com.norveza.preference.job;

import com.norveza.android.launch.AppContextHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * Jobs that wait for a network, by name: a job added under a name runs, once, the next time that
 * name is run on the app's worker thread.
 */
public class PreferenceJobManager {

    private static final PreferenceJobManager INSTANCE = new PreferenceJobManager();

    private final Map<String, Runnable> mJobs = new HashMap<>();

    public static PreferenceJobManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addJob(String name, Runnable job) {
        mJobs.put(name, job);
    }

    public void runJob(String name) {
        Runnable job;
        synchronized (this) {
            job = mJobs.remove(name);
        }
        if (job != null) {
            AppContextHolder.getInstance().getAsyncHandler().post(job);
        }
    }
}
