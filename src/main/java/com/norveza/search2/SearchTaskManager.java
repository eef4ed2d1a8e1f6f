/*
 * Runs SearchTasks on a single static thread pool sized from the CPU count. submit wraps the
 * request and callback in a SearchTask and hands it to the executor. The executor keeps at most
 * two waiting tasks and discards the oldest waiting task when a new one is rejected.
 */
package com.norveza.search2;

import com.norveza.android.AndroidConfig;
import com.norveza.android.utils.CommonUtils;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.search2.SearchSource.SearchRequest;
import com.norveza.search2.SearchTask.SearchCallback;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SearchTaskManager {

    public static final String TAG = "SearchTaskManager";
    private static final boolean DEBUG = AndroidConfig.DEBUG;

    private static final int KEEP_ALIVE = 1;
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With 4 processors, the pool keeps 5 core threads and can grow to 9; threads above the core
     * count end after 1 second idle.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Threads are numbered from 1, in creation order, for the life of the pool.
            String title = "QueryTask #" + mCount.getAndIncrement();
            title = CommonUtils.buildThreadName(title);
            if (DEBUG) {
                LogUtils.d(TAG, "new thread: " + title);
            }
            return new Thread(r, title);
        }
    };

    /**
     * With capacity 2, threads beyond the core count are created only after two tasks are already
     * waiting.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(2);

    /**
     * A {@link Executor} that can be used to execute tasks in parallel.
     */
    private static final Executor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory, new ThreadPoolExecutor.DiscardOldestPolicy() {
        @Override
        public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
            // DiscardOldestPolicy drops the oldest queued task and retries the new one. A dropped
            // task never runs, so its callback never fires. The runnable logged below is the
            // incoming task, not the dropped one.
            super.rejectedExecution(runnable, executor);

            if (DEBUG) {
                LogUtils.w(TAG, "rejected task: " + runnable);
            }
        }
    });

    public static void submit(SearchRequest request, SearchCallback callback) {
        THREAD_POOL_EXECUTOR.execute(new SearchTask(request, callback));
    }
}
