// Stand-in for the maker's downloads library (com.aliwx, not served by any registry): downloads a
// URL over HTTP into the file that the request names, resuming with a Range request, and keeps
// each download's record in the app's preferences so that it outlives the process. Listeners hear
// of every change on the main thread; a finished download is announced by a local broadcast.
package com.aliwx.android.downloads.api;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.aliwx.android.downloads.Downloads;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {

    private static final String PREFS = "aliwx_downloads";
    private static final String NEXT_ID = "next_id";
    private static DownloadManager sInstance;

    private final Context context;
    private final SharedPreferences prefs;
    private final Map<Long, Item> items = new ConcurrentHashMap<>();
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean loaded;

    private static class Item {
        long id;
        String url;
        String path;
        String category;
        String groupId;
        volatile int status;
        volatile long current;
        volatile long total;
    }

    private DownloadManager(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadManager(context);
        }
        return sInstance;
    }

    /** Loads the records kept from earlier runs; one cut off while running counts as paused. */
    public synchronized void init(Context context) {
        if (loaded) {
            return;
        }
        loaded = true;
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            if (NEXT_ID.equals(e.getKey())) {
                continue;
            }
            try {
                JSONObject o = new JSONObject(String.valueOf(e.getValue()));
                Item it = new Item();
                it.id = Long.parseLong(e.getKey());
                it.url = o.getString("url");
                it.path = o.getString("path");
                it.category = o.optString("category", null);
                it.groupId = o.optString("groupId", null);
                it.status = o.getInt("status");
                it.current = o.getLong("current");
                it.total = o.getLong("total");
                if (it.status == Downloads.STATUS_PENDING || it.status == Downloads.STATUS_RUNNING) {
                    it.status = Downloads.STATUS_PAUSED;
                }
                items.put(it.id, it);
            } catch (JSONException ignored) {
                // a record this manager can't read is left out
            }
        }
    }

    public Uri startDownload(DownloadRequest.Builder builder) {
        init(context);
        DownloadRequest request = builder.build();
        Item it = new Item();
        synchronized (this) {
            long id = prefs.getLong(NEXT_ID, 1);
            prefs.edit().putLong(NEXT_ID, id + 1).apply();
            it.id = id;
        }
        it.url = request.url;
        it.path = request.file.getAbsolutePath();
        it.category = request.category;
        it.groupId = request.groupId;
        items.put(it.id, it);
        enqueue(it);
        return uriOf(it.id);
    }

    public DownloadState getDownloadState(Uri uri) {
        init(context);
        Item it = find(uri);
        if (it == null) {
            return null;
        }
        int progress = it.total > 0 ? (int) (it.current * 100 / it.total) : 0;
        return new DownloadState(it.id, it.status, it.path, progress, it.category, it.groupId);
    }

    public DownloadState getDownloadState(DownloadQuery query) {
        return getDownloadState(query.uri);
    }

    public String getCategory(Uri uri) {
        init(context);
        Item it = find(uri);
        return it != null ? it.category : null;
    }

    public void resume(Uri uri) {
        init(context);
        Item it = find(uri);
        if (it != null && it.status != Downloads.STATUS_SUCCESS && it.status != Downloads.STATUS_RUNNING
                && it.status != Downloads.STATUS_PENDING) {
            enqueue(it);
        }
    }

    /** Stops the download, forgets it and deletes its file. */
    public void remove(Uri uri) {
        init(context);
        Item it = find(uri);
        if (it != null) {
            items.remove(it.id);
            it.status = Downloads.STATUS_CANCELED;
            prefs.edit().remove(String.valueOf(it.id)).apply();
            new File(it.path).delete();
        }
    }

    public void resumeDownloads() {
        init(context);
        for (Item it : new ArrayList<>(items.values())) {
            if (it.status == Downloads.STATUS_PAUSED) {
                enqueue(it);
            }
        }
    }

    public void pause(DownloadQuery query) {
        init(context);
        Item it = find(query.uri);
        if (it != null && (it.status == Downloads.STATUS_PENDING || it.status == Downloads.STATUS_RUNNING)) {
            update(it, Downloads.STATUS_PAUSED);
        }
    }

    public void pauseDownloads() {
        init(context);
        for (Item it : items.values()) {
            if (it.status == Downloads.STATUS_PENDING || it.status == Downloads.STATUS_RUNNING) {
                update(it, Downloads.STATUS_PAUSED);
            }
        }
    }

    public void registerListener(DownloadListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    private static Uri uriOf(long id) {
        return ContentUris.withAppendedId(Downloads.Table.CONTENT_URI, id);
    }

    private Item find(Uri uri) {
        try {
            return uri != null ? items.get(ContentUris.parseId(uri)) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void enqueue(final Item it) {
        update(it, Downloads.STATUS_PENDING);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(it);
            }
        });
    }

    private void download(Item it) {
        if (it.status != Downloads.STATUS_PENDING) {
            return;
        }
        update(it, Downloads.STATUS_RUNNING);
        File file = new File(it.path);
        HttpURLConnection conn = null;
        try {
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            long have = file.exists() ? file.length() : 0;
            conn = (HttpURLConnection) new URL(it.url).openConnection();
            if (have > 0) {
                conn.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = conn.getResponseCode();
            if (code >= 400) {
                update(it, code);
                return;
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                have = 0;
            }
            long length = conn.getContentLength();
            it.total = length >= 0 ? have + length : -1;
            it.current = have;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buf = new byte[16 * 1024];
                int n;
                long lastReport = 0;
                while ((n = in.read(buf)) >= 0) {
                    if (it.status != Downloads.STATUS_RUNNING) {
                        return;
                    }
                    out.write(buf, 0, n);
                    it.current += n;
                    if (it.current - lastReport >= 64 * 1024) {
                        lastReport = it.current;
                        // a pause that came meanwhile stays a pause
                        update(it, it.status);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            it.total = it.current;
            update(it, Downloads.STATUS_SUCCESS);
            Intent done = new Intent(Downloads.ACTION_DOWNLOAD_COMPLETED, uriOf(it.id));
            if (it.category != null) {
                done.addCategory(it.category);
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(done);
        } catch (IOException | RuntimeException e) {
            if (it.status == Downloads.STATUS_RUNNING) {
                update(it, Downloads.STATUS_UNKNOWN_ERROR);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void update(Item it, int status) {
        it.status = status;
        if (items.containsKey(it.id)) {
            try {
                JSONObject o = new JSONObject();
                o.put("url", it.url).put("path", it.path).put("category", it.category).put("groupId", it.groupId)
                        .put("status", status).put("current", it.current).put("total", it.total);
                prefs.edit().putString(String.valueOf(it.id), o.toString()).apply();
            } catch (JSONException ignored) {
                // only plain values are put
            }
        }
        final DownloadInfo info = new DownloadInfo(it.id, status, it.total > 0 ? (float) it.current / it.total : 0f);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener l : listeners) {
                    l.onProgress(info);
                    l.onDownloadUpdate(info);
                }
            }
        });
    }
}
