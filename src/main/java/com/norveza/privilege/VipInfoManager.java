package com.norveza.privilege;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norveza.android.utils.preference.PreferenceHelper;
import com.norveza.model.bean.gson.PrivilegeInfo;

import java.util.HashMap;

/**
 * The user's limited-time privileges (free or discounted reading) by book id: the privilege
 * info, a countdown per book, and the screens that watch a book's countdown. Each second the
 * watching handler of a book gets message {@link #MSG_PRIVILEGE_TIME} with the time left (ms).
 */
public class VipInfoManager {

    public static final int MSG_PRIVILEGE_TIME = 7965;

    private static final String PREF_NAME = "privilege_free_read";
    private static final long TICK = 1000L;

    private static VipInfoManager sInstance;

    private final HashMap<String, PrivilegeInfo> privilegeMap = new HashMap<String, PrivilegeInfo>();
    private final HashMap<String, Long> leftTimes = new HashMap<String, Long>();
    private final HashMap<String, PrivilegeObservable> observables = new HashMap<String, PrivilegeObservable>();
    private HashMap<String, PrivilegeTimer> timers;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized VipInfoManager getInstance() {
        if (sInstance == null) {
            sInstance = new VipInfoManager();
        }
        return sInstance;
    }

    /** The privilege info by book id. */
    public HashMap<String, PrivilegeInfo> getPrivilegeMap() {
        return privilegeMap;
    }

    public HashMap<String, PrivilegeInfo> getPrivilegeInfoMap() {
        return privilegeMap;
    }

    public HashMap<String, PrivilegeInfo> getCache() {
        return privilegeMap;
    }

    /** A privilege is known for the book and its time has not run out. */
    public boolean hasPrivilege(String bookId) {
        PrivilegeTimer timer = getTimer(bookId);
        return privilegeMap.containsKey(bookId) && (timer == null || timer.getLeftTime() > 0);
    }

    /** Sets the time left on a book's privilege; {@link #startTimer} starts counting it down. */
    public synchronized void setLeftTime(String bookId, long leftTimeMs) {
        leftTimes.put(bookId, leftTimeMs);
    }

    /** The running countdowns, or null before {@link #startAllTimers}. */
    public synchronized HashMap<String, PrivilegeTimer> getTimers() {
        return timers;
    }

    public synchronized void startAllTimers() {
        if (timers == null) {
            timers = new HashMap<String, PrivilegeTimer>();
        }
        for (String bookId : leftTimes.keySet()) {
            startTimer(bookId);
        }
    }

    public synchronized void startTimer(String bookId) {
        Long left = leftTimes.get(bookId);
        if (left == null) {
            return;
        }
        if (timers == null) {
            timers = new HashMap<String, PrivilegeTimer>();
        }
        PrivilegeTimer old = timers.get(bookId);
        if (old != null) {
            old.cancel();
        }
        PrivilegeTimer timer = new PrivilegeTimer(bookId, left);
        timers.put(bookId, timer);
        timer.start();
    }

    public synchronized void clearTimers() {
        if (timers != null) {
            for (PrivilegeTimer timer : timers.values()) {
                timer.cancel();
            }
            timers.clear();
        }
        leftTimes.clear();
    }

    public synchronized PrivilegeTimer getTimer(String bookId) {
        return timers != null ? timers.get(bookId) : null;
    }

    public PrivilegeTimer getPrivilegeTimer(String bookId) {
        return getTimer(bookId);
    }

    public boolean hasPrivilegeTimer(String bookId) {
        return getTimer(bookId) != null;
    }

    /** The watcher of a book's countdown; created on first use. */
    public synchronized PrivilegeObservable getPrivilegeObservable(String bookId) {
        PrivilegeObservable observable = observables.get(bookId);
        if (observable == null) {
            observable = new PrivilegeObservable();
            observables.put(bookId, observable);
        }
        return observable;
    }

    /** Tells every watched book its time left, after the privileges changed. */
    public synchronized void notifyObservers() {
        for (String bookId : observables.keySet()) {
            PrivilegeTimer timer = getTimer(bookId);
            observables.get(bookId).notifyTime(timer != null ? timer.getLeftTime() : 0L);
        }
    }

    /** Whether the book's free chapters were already given once. */
    public boolean hasFreeReadRecord(String bookId) {
        return PreferenceHelper.getBoolean(PREF_NAME, bookId, false);
    }

    public void saveFreeReadRecord(String bookId) {
        PreferenceHelper.putBoolean(PREF_NAME, bookId, true);
    }

    /** Counts a book's privilege time down by the second on the main thread. */
    public class PrivilegeTimer implements Runnable {
        private final String bookId;
        private long endTime;
        private boolean running;

        PrivilegeTimer(String bookId, long leftTimeMs) {
            this.bookId = bookId;
            this.endTime = System.currentTimeMillis() + leftTimeMs;
        }

        void start() {
            running = true;
            handler.postDelayed(this, TICK);
        }

        void cancel() {
            running = false;
            handler.removeCallbacks(this);
        }

        public long getLeftTime() {
            return Math.max(endTime - System.currentTimeMillis(), 0L);
        }

        public long getRemainingTime() {
            return getLeftTime();
        }

        @Override
        public void run() {
            if (!running) {
                return;
            }
            long left = getLeftTime();
            PrivilegeObservable observable;
            synchronized (VipInfoManager.this) {
                observable = observables.get(bookId);
            }
            if (observable != null) {
                observable.notifyTime(left);
            }
            if (left > 0) {
                handler.postDelayed(this, TICK);
            } else {
                running = false;
            }
        }
    }

    /** Hands a book's time left to the handler of the screen that shows the book. */
    public static class PrivilegeObservable {
        private Handler target;

        public void setHandler(Handler handler) {
            this.target = handler;
        }

        void notifyTime(long leftTimeMs) {
            Handler h = target;
            if (h != null) {
                Message msg = h.obtainMessage(MSG_PRIVILEGE_TIME, Long.valueOf(leftTimeMs));
                h.sendMessage(msg);
            }
        }
    }
}
