package com.norveza.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.norveza.android.app.BaseApplication;
import com.norveza.base.common.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a screen's retry when the network is there: at once when it is connected, else as soon as
 * the connection comes back. A retry is a Runnable or one of the kinds below. A retry still
 * waiting is dropped when its owner's screen is destroyed.
 */
public class RetryManager {

    /** A retry that the screen runs itself. */
    public abstract static class BaseRetryRunnable {
        public abstract void retry();
    }

    /** A retry that repeats the screen's last request automatically. */
    public interface IRetryOperation {
        void autoAction();
    }

    /** A retry that acts as the user's click on "retry". */
    public interface OnRetryListener {
        void onRetryClick();
    }

    private static RetryManager sInstance;

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final List<Object> mPending = new ArrayList<Object>();
    private final List<Object> mOwners = new ArrayList<Object>();
    private boolean mListening;

    public static synchronized RetryManager getInstance() {
        if (sInstance == null) {
            sInstance = new RetryManager();
        }
        return sInstance;
    }

    public void retry(Object owner, Object retry) {
        Context context = BaseApplication.getAppContext();
        if (NetworkUtils.isNetworkConnected(context)) {
            run(retry);
            return;
        }
        synchronized (mPending) {
            mPending.add(retry);
            mOwners.add(owner instanceof Fragment ? ((Fragment) owner).getActivity() : owner);
            if (!mListening) {
                mListening = true;
                context.registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent intent) {
                        if (NetworkUtils.isNetworkConnected(c)) {
                            runPending();
                        }
                    }
                }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        }
    }

    public void execute(Object owner, BaseRetryRunnable retry) {
        retry(owner, retry);
    }

    public void request(Object owner, Object retry) {
        retry(owner, retry);
    }

    /** Drops the waiting retries of a screen that is destroyed, or of its fragments. */
    public void cancel(Activity owner) {
        synchronized (mPending) {
            for (int i = mOwners.size() - 1; i >= 0; i--) {
                if (mOwners.get(i) == owner) {
                    mOwners.remove(i);
                    mPending.remove(i);
                }
            }
        }
    }

    private void runPending() {
        List<Object> pending;
        synchronized (mPending) {
            pending = new ArrayList<Object>(mPending);
            mPending.clear();
            mOwners.clear();
        }
        for (Object retry : pending) {
            run(retry);
        }
    }

    private void run(final Object retry) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (retry instanceof Runnable) {
                    ((Runnable) retry).run();
                } else if (retry instanceof BaseRetryRunnable) {
                    ((BaseRetryRunnable) retry).retry();
                } else if (retry instanceof IRetryOperation) {
                    ((IRetryOperation) retry).autoAction();
                } else if (retry instanceof OnRetryListener) {
                    ((OnRetryListener) retry).onRetryClick();
                } else if (retry instanceof RetryListener) {
                    ((RetryListener) retry).retry();
                } else if (retry instanceof RetryCallback) {
                    ((RetryCallback) retry).onResult(true);
                }
            }
        });
    }
}
