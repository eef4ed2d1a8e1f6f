/*
 * Stores each online chapter as a UTF-8 file under the chapter cache, keyed by user, book and
 * chapter id; the author-words and read-head files use the same path plus a suffix.
 * downloadChapters queues a batch on one background thread. For each id, downloadChapter looks up
 * the catalog entry, fetches the text through loadChapterContent and writes it. It then confirms a
 * non-empty file exists, and only then marks the catalog entry downloaded. A non-empty text file
 * is what counts as downloaded.
 */
package com.norveza.model.download;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.android.net.HttpResult;
import com.norveza.android.net.NetRequest;
import com.norveza.android.net.NetRequestTask;
import com.norveza.android.net.RequestParams;
import com.norveza.base.common.AppPaths;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.core.bean.BookCatalogBean;
import com.norveza.core.bean.ChapterContentBean;
import com.norveza.database.dao.impl.BookCatalogDataHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Online chapters on the device: the text of each chapter, its author's words and its read head,
 * one file each under the chapter cache, and the background download of chapters by id.
 */
public class ChapterDownloader {

    private static final String TAG = "ChapterDownloader";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static ChapterDownloader sInstance;

    /**
     * One thread runs every batch, so batches queued by separate calls never overlap and run in
     * submission order.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static synchronized ChapterDownloader getInstance() {
        if (sInstance == null) {
            sInstance = new ChapterDownloader();
        }
        return sInstance;
    }

    /** Downloads, one after another in the background, the chapters that are not stored yet. */
    public void downloadChapters(final String sourceId, final String bookId, final String userId, List<String> cids) {
        // Copies the ids now, so the caller may change its list after this returns without
        // affecting the queued batch.
        final List<String> ids = new ArrayList<String>(cids);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (String cid : ids) {
                    downloadChapter(sourceId, bookId, userId, cid);
                }
            }
        });
    }

    /** Pre-reads the given chapters; same as {@link #downloadChapters}. */
    public void queueChapters(String sourceId, String bookId, String userId, List<String> cids, boolean preRead) {
        downloadChapters(sourceId, bookId, userId, cids);
    }

    /**
     * Returns true when the chapter was already stored or has just been stored and marked. Returns
     * false when the catalog has no entry, the fetch yields no text, or the write leaves no
     * non-empty file.
     */
    private static boolean downloadChapter(String sourceId, String bookId, String userId, String cid) {
        if (isChapterDownloaded(bookId, sourceId, cid, userId)) {
            return true;
        }
        BookCatalogBean catalog = BookCatalogDataHelper.getInstance().getBookCatalogBeanByCid(userId, bookId, sourceId, cid);
        if (catalog == null) {
            return false;
        }
        ChapterContentBean content = loadChapterContent(null, catalog.getChapterContentUrl(), false);
        if (content == null || TextUtils.isEmpty(content.getChapterContent())) {
            return false;
        }
        saveChapterContent(sourceId, bookId, userId, cid, content.getChapterContent());
        // Checked again because write logs and deletes the file on an IO error instead of
        // throwing, so only this check reveals a failed save.
        if (!isChapterDownloaded(bookId, sourceId, cid, userId)) {
            return false;
        }
        // Marking only after the file is confirmed means the catalog is never marked for a save
        // that failed.
        BookCatalogDataHelper.getInstance().updateCatalogToDown(bookId, sourceId, userId, cid);
        return true;
    }

    /** Fetches a chapter's text and state from its content URL; null when there is no URL or it fails. */
    public static ChapterContentBean loadChapterContent(Context context, final String url, boolean isUser) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Builds a one-off GET for exactly this URL with empty parameters; parse hands back the
        // raw body, so the JSON is read below.
        HttpResult<String> result = new NetRequest<String>() {
            @Override
            protected String[] getUrls() {
                return new String[]{url};
            }

            @Override
            protected RequestParams getRequestParams() {
                return new RequestParams();
            }

            @Override
            protected int getMethod() {
                return NetRequestTask.METHOD_GET;
            }

            @Override
            protected Object parse(String body, com.norveza.android.net.NetResponse<String> response) {
                return body;
            }
        }.execute();
        // Network errors and empty results both end as null, the same as a missing URL.
        if (result.getException() != null || result.getResult() == null) {
            return null;
        }
        // {"state", "message", "data": {"chapterContent"}}: a state other than 200 comes without text.
        ChapterContentBean bean = new ChapterContentBean();
        try {
            JSONObject json = new JSONObject(result.getResult());
            bean.setCode(json.optInt("state"));
            bean.setMessage(json.optString("message"));
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                // The null default keeps a missing chapterContent as null rather than an empty
                // string; downloadChapter's isEmpty check rejects both.
                bean.setChapterContent(data.optString("chapterContent", null));
            }
        } catch (JSONException e) {
            // Malformed JSON also ends as null, so callers cannot tell it apart from a failed
            // request.
            return null;
        }
        return bean;
    }

    /**
     * For example, user u1, book b2 and chapter c3 give CHAPTER_CACHE_DIR + online/u1/b2/c3.txt;
     * the author and head files add .author or .head to this path.
     */
    public static String getChapterFilePath(String userId, String bookId, String cid) {
        return AppPaths.CHAPTER_CACHE_DIR + "online/" + userId + "/" + bookId + "/" + cid + ".txt";
    }

    /**
     * A missing file reports length 0, so absent and empty files both count as not downloaded;
     * sourceId plays no part.
     */
    public static boolean isChapterDownloaded(String bookId, String sourceId, String cid, String userId) {
        return new File(getChapterFilePath(userId, bookId, cid)).length() > 0;
    }

    public static void saveChapterContent(String sourceId, String bookId, String userId, String cid, String content) {
        write(getChapterFilePath(userId, bookId, cid), content);
    }

    /** The stored text of a chapter, or null. */
    public static String getChapterContent(String userId, String bookId, String cid) {
        return read(getChapterFilePath(userId, bookId, cid));
    }

    /** The chapter's content URL from the stored catalog, or null. */
    public static String getChapterUrl(String userId, String bookId, String cid) {
        BookCatalogBean catalog = BookCatalogDataHelper.getInstance().getBookCatalogBeanByCid(userId, bookId, "", cid);
        return catalog != null ? catalog.getChapterContentUrl() : null;
    }

    public static void saveAuthorWords(String userId, String bookId, String cid, String words) {
        write(getChapterFilePath(userId, bookId, cid) + ".author", words);
    }

    /** Whether the chapter's author words are stored. */
    public static boolean isChapterBought(String userId, String bookId, String cid) {
        return new File(getChapterFilePath(userId, bookId, cid) + ".author").exists();
    }

    public static void saveReadHead(String sourceId, String bookId, String userId, String cid, String head) {
        write(getChapterFilePath(userId, bookId, cid) + ".head", head);
    }

    /** The stored read head of a chapter, or null. */
    public static String getReadHead(String userId, String bookId, String cid) {
        return read(getChapterFilePath(userId, bookId, cid) + ".head");
    }

    private static void write(String path, String text) {
        File file = new File(path);
        // Creates the user and book folders on first write; the parent is not null because every
        // path passed in contains folders.
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(text.getBytes(UTF_8));
        } catch (IOException e) {
            LogUtils.error(TAG, e);
            // Removes a partly written file so that a failed write is not mistaken for stored
            // text.
            file.delete();
        } finally {
            close(out);
        }
    }

    private static String read(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            // Loops because one read may return fewer bytes than asked; a negative count means the
            // file ended early, and only the off bytes actually read are decoded.
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return new String(data, 0, off, UTF_8);
        } catch (IOException e) {
            LogUtils.error(TAG, e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Close failures are ignored so they cannot replace the result of the read or write.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
