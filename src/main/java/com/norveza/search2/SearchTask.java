/*
 * A Runnable that runs one search on the thread executing it and delivers the result to the main
 * thread. run calls the request's source directly, then posts a Runnable to the application's main
 * handler. That Runnable passes the same request and result list to the callback.
 */
package com.norveza.search2;

import android.support.annotation.NonNull;

import com.norveza.android.AndroidConfig;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.search2.SearchSource.SearchItem;
import com.norveza.search2.SearchSource.SearchRequest;

import java.util.List;

public class SearchTask implements Runnable {

    public static final String TAG = "SearchTask";
    private static final boolean DEBUG = AndroidConfig.DEBUG;

    private SearchCallback callback;
    private SearchRequest request;

    public SearchTask(SearchRequest request, SearchCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (DEBUG) {
            LogUtils.i(TAG, "request: " + request + " on thread: " + Thread.currentThread().getName());
        }
        // This search runs synchronously on whichever thread calls run; only the callback moves to
        // the main thread.
        final List<SearchItem> results = request.source.search(request);
        // 回调到主线程
        NorvezaApplication.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(request, results);
            }
        });
    }

    @Override
    public String toString() {
        return "request: " + request + super.toString();
    }

    public interface SearchCallback {
        /**
         * 回调到主线程。必须是主线程，该方法中涉及view相关的操作
         */
        void onResult(SearchRequest request, @NonNull List<SearchItem> results);
    }
}
