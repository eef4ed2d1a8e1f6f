/*
 * Queues statistics events in memory and uploads them in batches. Every entry point ends in the
 * three-argument onEvent, which stamps the event and appends it to a shared queue with a size cap.
 * Page timing keeps start times in a second map and turns each into a "pv" event at its end.
 * upload posts a copy of the queue as one JSON array on a single background thread and removes
 * only the posted events after a 2xx reply. startTimedReport and startAlarm schedule further
 * uploads.
 */
package com.norveza.base.statistics;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.norveza.base.model.store.AccountStore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Records the app's statistics events (a page, an action and optional parameters) in a queue and
 * uploads the queue as a JSON array to the statistics URL of the back end, on request or on a
 * timer. The many entry points are the names under which the callers record the same thing.
 */
public class StatisticsAgent {

    /** Events kept at most; the oldest are dropped beyond. */
    static final int MAX_QUEUE = 1000;

    /**
     * Shared by the recording threads and the upload thread; every access locks on the list
     * itself. Oldest event first, at most MAX_QUEUE entries.
     */
    private static final List<JSONObject> sQueue = new ArrayList<JSONObject>();
    /**
     * Page name to SystemClock.elapsedRealtime() at its start, locked on itself. It holds one
     * start per name, so a repeated start overwrites the earlier time.
     */
    private static final Map<String, Long> sPageStarts = new HashMap<String, Long>();
    /**
     * One worker thread, so uploads run one after another. A later run sees the queue after the
     * earlier run has removed what it posted, so it does not send those events twice.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "statistics-upload");
            // Daemon, so a pending upload does not keep the VM from exiting.
            t.setDaemon(true);
            return t;
        }
    });
    /**
     * Created once by startTimedReport under the class lock; non-null means the timer already
     * runs.
     */
    private static Timer sTimer;

    /**
     * Builds {pg, ev_id, tm, ext}. A null page or action becomes an empty string, tm is wall-clock
     * ms, and ext is added only for non-null params. If building the JSON throws, the event is
     * dropped and nothing is logged.
     */
    public static void onEvent(String page, String action, Map<String, String> params) {
        JSONObject event = new JSONObject();
        try {
            event.put("pg", page == null ? "" : page);
            event.put("ev_id", action == null ? "" : action);
            event.put("tm", System.currentTimeMillis());
            if (params != null) {
                event.put("ext", new JSONObject(params));
            }
        } catch (Exception e) {
            return;
        }
        // Appending and trimming under one lock keeps the cap exact: with 1000 events queued, one
        // more makes 1001 and the loop removes index 0, leaving 1000.
        synchronized (sQueue) {
            sQueue.add(event);
            while (sQueue.size() > MAX_QUEUE) {
                sQueue.remove(0);
            }
        }
    }

    /** An event with two parameter maps, sent as one; the second wins on a shared key. */
    public static void onEvent(String page, String action, Map<String, String> params,
            Map<String, String> extParams) {
        // The merge goes into a fresh map, so neither argument is changed. This map is never null,
        // so the event always carries ext, which is empty when both maps are null.
        Map<String, String> all = new HashMap<String, String>();
        if (params != null) {
            all.putAll(params);
        }
        if (extParams != null) {
            all.putAll(extParams);
        }
        onEvent(page, action, all);
    }

    /**
     * This entry point and the ones below differ only in name. Each forwards to the three-argument
     * onEvent, with null params where it takes none.
     */
    public static void onEvent(String page, String action) {
        onEvent(page, action, null);
    }

    public static void onEventWithParams(String page, String action, Map<String, String> params) {
        onEvent(page, action, params);
    }

    public static void onEventWithArgs(String page, String action, Map<String, String> params) {
        onEvent(page, action, params);
    }

    public static void onCustomEvent(String page, String action, Map<String, String> params) {
        onEvent(page, action, params);
    }

    public static void onDotEvent(String page, String action, Map<String, String> params) {
        onEvent(page, action, params);
    }

    public static void addEvent(String page, String action, Map<String, String> params) {
        onEvent(page, action, params);
    }

    public static void logEvent(String page, String action, Map<String, String> params) {
        onEvent(page, action, params);
    }

    public static void recordEvent(String page, String action, Map<String, String> params) {
        onEvent(page, action, params);
    }

    public static void logEvent(String page, String action) {
        onEvent(page, action, null);
    }

    public static void recordEvent(String page, String action) {
        onEvent(page, action, null);
    }

    public static void record(String page, String action) {
        onEvent(page, action, null);
    }

    public static void addSimpleEvent(String page, String action) {
        onEvent(page, action, null);
    }

    public static void logSimpleEvent(String page, String action) {
        onEvent(page, action, null);
    }

    public static void onSimpleEvent(String page, String action) {
        onEvent(page, action, null);
    }

    public static void onClickEvent(String page, String action) {
        onEvent(page, action, null);
    }

    public static void onPageEvent(String page, String action) {
        onEvent(page, action, null);
    }

    public static void track(String page, String action) {
        onEvent(page, action, null);
    }

    public static void trackAction(String page, String action) {
        onEvent(page, action, null);
    }

    public static void trackEvent(String page, String action) {
        onEvent(page, action, null);
    }

    /** Records how long (ms) it took to reach the given target. */
    public static void logDuration(String page, int target, long durationMs) {
        // Both numbers are stored as decimal strings, like every ext value: target 3 and 4500 ms
        // give {target=3, duration=4500}.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("target", String.valueOf(target));
        params.put("duration", String.valueOf(durationMs));
        onEvent(page, "duration", params);
    }

    /**
     * elapsedRealtime is not moved by wall-clock changes, so the duration taken at onPageEnd stays
     * correct.
     */
    public static void onPageStart(String page) {
        synchronized (sPageStarts) {
            sPageStarts.put(page, SystemClock.elapsedRealtime());
        }
    }

    /** Records the page's view with the time since its onPageStart. */
    public static void onPageEnd(String page) {
        Long start;
        synchronized (sPageStarts) {
            // Removing the start under the lock means only one onPageEnd per start records a view.
            // An end with no start, or a second end, records nothing.
            start = sPageStarts.remove(page);
        }
        if (start != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            // Example: a start at 10000 ms and an end at 12500 ms give duration 2500.
            params.put("duration", String.valueOf(SystemClock.elapsedRealtime() - start));
            onEvent(page, "pv", params);
        }
    }

    public static void onResume(Activity activity) {
        // Keyed by the activity's simple class name, so two live instances of one activity class
        // share a single start time.
        onPageStart(activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        onPageEnd(activity.getClass().getSimpleName());
    }

    /** The events recorded and not yet uploaded, oldest first. */
    private static List<JSONObject> getPendingEvents() {
        synchronized (sQueue) {
            return new ArrayList<JSONObject>(sQueue);
        }
    }

    /** Sends the queue in the background; the sent events leave the queue once the server took them. */
    public static void upload() {
        // Early exit on the caller's thread when nothing is queued, so no task is submitted.
        final List<JSONObject> events = getPendingEvents();
        if (events.isEmpty()) {
            return;
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Taken again on the worker. Events recorded since the call are included, and
                // events already removed by an earlier run are not.
                final List<JSONObject> pending = getPendingEvents();
                if (pending.isEmpty()) {
                    return;
                }
                // The URL is read from AccountStore on each run. Events recorded during the post
                // are not in pending and stay queued. On failure nothing is removed, so the next
                // upload sends them again.
                if (post(AccountStore.getInstance().getValue("norvezaStatUrl"), new JSONArray(pending).toString())) {
                    synchronized (sQueue) {
                        // Removes exactly the posted objects and leaves newer events queued.
                        // Posted events that the cap has already trimmed are simply absent.
                        sQueue.removeAll(pending);
                    }
                }
            }
        });
    }

    /** Uploads every period ms in this process (processes without the alarm receiver). */
    public static synchronized void startTimedReport(Context context, int type, long periodMs) {
        // Only the first call starts a timer; later calls are ignored, even with another type or
        // period.
        if (sTimer != null) {
            return;
        }
        // Daemon timer named after type. The first upload runs one period after this call, then
        // once every period. periodMs must be positive, since Timer.schedule rejects a zero or
        // negative period.
        sTimer = new Timer("statistics-" + type, true);
        sTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                upload();
            }
        }, periodMs, periodMs);
    }

    /** Has the alarm manager wake the receiver, which calls upload(), every half hour. */
    public static void startAlarm(Context context, Class<?> receiver) {
        // Without an alarm service, nothing is scheduled.
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls for the same receiver match
        // one PendingIntent, so the alarm is replaced rather than added. FLAG_IMMUTABLE stops
        // senders from filling in the intent.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(context, receiver),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // ELAPSED_REALTIME does not wake the device, and inexact alarms may be batched. Uploads
        // therefore come roughly every half hour, the first about half an hour after this call.
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()
                + AlarmManager.INTERVAL_HALF_HOUR, AlarmManager.INTERVAL_HALF_HOUR, pi);
    }

    public static void startAlarmReport(Context context, Class<?> receiver) {
        startAlarm(context, receiver);
    }

    private static boolean post(String url, String body) {
        HttpURLConnection conn = null;
        try {
            // A null or malformed URL throws here and ends in the catch, which returns false.
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Fifteen-second limits on connecting and on each read keep a stalled server from
            // holding the single upload thread.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Any 2xx status counts as accepted: 204 / 100 is 2, while a 500 gives 5 and keeps the
            // events queued.
            return conn.getResponseCode() / 100 == 2;
        } catch (Exception e) {
            // Every failure, network or protocol, gives false, so the caller keeps the events.
            return false;
        } finally {
            // The connection is released on every path, success or failure.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
