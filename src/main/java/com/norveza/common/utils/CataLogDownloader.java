/*
 * Scans a text file line by line on a new thread and splits it at lines that look like chapter
 * headings, recording each chapter's title and character range. The finished list is saved through
 * BookDao, the book is marked as cached, and the callback receives the list with 100. While the
 * scan runs, the callback gets a copy of the chapters found so far each time roughly ten more
 * percent of the bytes have been read. A singleton tracks the worker threads: cancel marks every
 * worker running at that moment as cancelled, and isDownloading answers for the newest download's
 * key until that worker ends.
 */
package com.norveza.common.utils;

import android.content.Context;

import com.norveza.data.model.CataLogItem;
import com.norveza.database.dao.impl.BookDao;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Builds the catalogue of a local TXT book (the book key is its file path) on a worker thread:
 * chapter headings and their character ranges, stored in BookDao once complete.
 */
public class CataLogDownloader {
    /** Told of the chapters found so far and the percent of the file read (100 when done). */
    public interface Callback {
        void onProgress(List<CataLogItem> chapters, int percent);
    }

    /**
     * A heading is a line, leading spaces allowed, that starts with 第 followed by digits or the
     * listed numeral characters and one of the listed section characters, or with "Chapter" and
     * digits, then at most 30 more characters, so a long line never matches.
     */
    private static final Pattern HEADING = Pattern.compile(
            "^\\s*(第[0-9零一二三四五六七八九十百千万]+[章节回卷集部篇]|Chapter\\s+\\d+).{0,30}$");
    private static CataLogDownloader sInstance;

    private volatile String currentKey;
    /**
     * The answer isCancelled gives for a thread not held in workers; download resets it to false.
     */
    private volatile boolean cancelled;
    /**
     * Holds every started worker until its run ends; cancelledWorkers holds those that were
     * running when cancel was called, and both sets are only touched while holding the lock on
     * workers.
     */
    private final Set<Thread> workers = new HashSet<Thread>();
    private final Set<Thread> cancelledWorkers = new HashSet<Thread>();
    /**
     * The most recently started worker; only its own ending clears currentKey, so an older worker
     * that finishes later cannot clear a newer book's key.
     */
    private Thread currentWorker;

    public static synchronized CataLogDownloader getInstance() {
        if (sInstance == null) {
            sInstance = new CataLogDownloader();
        }
        return sInstance;
    }

    public boolean isDownloading(String bookKey) {
        return bookKey != null && bookKey.equals(currentKey);
    }

    public void cancel() {
        cancelled = true;
        synchronized (workers) {
            cancelledWorkers.addAll(workers);
        }
    }

    private boolean isCancelled() {
        Thread t = Thread.currentThread();
        synchronized (workers) {
            // A registered worker is cancelled only if cancel ran while it was registered, so the
            // next download's reset of cancelled does not revive a worker that was already told to
            // stop.
            return workers.contains(t) ? cancelledWorkers.contains(t) : cancelled;
        }
    }

    public void download(final String bookKey, final Context context, final Callback callback) {
        cancelled = false;
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<CataLogItem> chapters = scan(bookKey, callback);
                    // Null means the scan was cancelled: nothing is saved and no final progress
                    // call is made.
                    if (chapters != null) {
                        BookDao.getInstance().saveChapterList(bookKey, chapters);
                        BookUtil.setCataLogCached(context, bookKey);
                        callback.onProgress(chapters, 100);
                    }
                } catch (IOException e) {
                    LogUtil.e("CataLogDownloader", e.toString());
                    // On a read error the callback still receives 100, with an empty list, so the
                    // caller can stop waiting.
                    callback.onProgress(new ArrayList<CataLogItem>(), 100);
                } finally {
                    // Runs after success, cancellation and failure alike, so a thread never stays
                    // registered.
                    synchronized (workers) {
                        workers.remove(Thread.currentThread());
                        cancelledWorkers.remove(Thread.currentThread());
                        if (currentWorker == Thread.currentThread()) {
                            currentKey = null;
                        }
                    }
                }
            }
        });
        // The worker is registered before it starts, so it is already in workers when its first
        // isCancelled check runs.
        synchronized (workers) {
            currentKey = bookKey;
            currentWorker = worker;
            workers.add(worker);
        }
        worker.start();
    }

    /** Returns the chapters, or null when cancelled. */
    List<CataLogItem> scan(String path, Callback callback) throws IOException {
        File file = new File(path);
        // The floor of 1 keeps the percent division from dividing by zero on an empty or missing
        // file.
        long size = Math.max(1, file.length());
        List<CataLogItem> chapters = new ArrayList<CataLogItem>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            int offset = 0;
            long bytes = 0;
            int lastPercent = 0;
            String title = null;
            int start = 0;
            String line;
            while ((line = reader.readLine()) != null) {
                if (isCancelled()) {
                    return null;
                }
                if (HEADING.matcher(line).matches()) {
                    // Text before the first heading becomes a chapter with an empty title only
                    // when that text is non-empty; a heading on the first line, at offset 0, adds
                    // nothing here. Each chapter's id is its index as text.
                    if (title != null || offset > 0) {
                        chapters.add(new CataLogItem(String.valueOf(chapters.size()),
                                title == null ? "" : title, start, offset));
                    }
                    title = line.trim();
                    start = offset;
                }
                // Offsets count characters, plus one for the line break that readLine strips; a
                // chapter's range runs from its heading's start to the next heading's start.
                offset += line.length() + 1;
                bytes += line.getBytes("UTF-8").length + 1;
                // Example: in a 1000-byte file, after 105 bytes the percent is 10, which is
                // reported and stored as lastPercent; the next report needs 20 or more.
                int percent = (int) (bytes * 100 / size);
                // Values of 100 are held back for the final call after saving.
                if (percent >= lastPercent + 10 && percent < 100) {
                    lastPercent = percent;
                    callback.onProgress(new ArrayList<CataLogItem>(chapters), percent);
                }
            }
            // The last chapter runs to the end of the file; a file with no heading becomes a
            // single chapter named after the file.
            chapters.add(new CataLogItem(String.valueOf(chapters.size()), title == null ? file.getName() : title,
                    start, offset));
            return chapters;
        } finally {
            reader.close();
        }
    }
}
