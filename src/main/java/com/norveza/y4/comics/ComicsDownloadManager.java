/*
 * Runs comic downloads on ReadDownloadManager's queue and tracks each chapter as its own task in
 * group "1001". startDownload asks ComicsDownloadUtil for the chapters' bag addresses, fetches
 * each zip next to the chapter's unzip folder, records its state, unzips it and broadcasts the
 * change, then reports one overall state and code to the listener. deleteRecord clears a book both
 * from the user's records in MonthTicketStore and from the task list.
 */
package com.norveza.y4.comics;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.common.utils.MonthTicketStore;
import com.norveza.android.utils.FileUtils;
import com.norveza.model.download.DownloadFileManager;
import com.norveza.y4.comics.beans.ChapterBag;
import com.norveza.y4.comics.beans.ComicsData;
import com.norveza.y4.download.bean.ChapterDownloadTask;
import com.norveza.y4.download.core.DownloadListener;
import com.norveza.y4.download.core.DownloadManager;
import com.norveza.y4.download.core.DownloadTask;
import com.norveza.y4.download.manager.ReadDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The comic downloads (type "1001") of the reader: their chapter tasks and stored records.
 */
public class ComicsDownloadManager implements DownloadManager {

    public ComicsDownloadManager(Context context) {
    }

    public List<ChapterDownloadTask> getDownloadTasks(String bookId) {
        return ReadDownloadManager.getInstance().getTasks(null, bookId, "1001");
    }

    /** Forgets the user's download records and tasks of the book. */
    public void deleteRecord(String uid, String bid) {
        // Every stored value is parsed as JSON; only those whose "key_comics_download_bid" equals
        // bid are removed. optString gives "" when the key is missing, so a null bid removes
        // nothing.
        for (Map.Entry<String, String> entry : MonthTicketStore.getAll(uid).entrySet()) {
            try {
                // Entries that are not valid JSON are skipped, not removed.
                if (TextUtils.equals(bid, new JSONObject(entry.getValue()).optString("key_comics_download_bid"))) {
                    MonthTicketStore.remove(uid, entry.getKey());
                }
            } catch (JSONException e) {
                // not a download record
            }
        }
        ReadDownloadManager.getInstance().removeTasks(uid, bid);
    }

    /**
     * On the download queue: asks the server for the chapters' bags, downloads and unpacks each
     * one as a chapter task of the download's type in group "1001", then reports state 8 when all
     * went well, -1 otherwise.
     */
    @Override
    public void startDownload(final DownloadTask task, final DownloadListener listener) {
        // All of the work and every listener callback run on the download queue, not on the
        // caller's thread.
        ReadDownloadManager.getInstance().postTask(new Runnable() {
            @Override
            public void run() {
                listener.onStart(task);
                ComicsData data = ComicsDownloadUtil.requestChapterInfo(task,
                        ComicsDownloadUtil.toChapterIds(task.getChapterList()));
                // The code starts at -1 when there is no data or no bag, and at 0 otherwise; a
                // failed fetch sets it to -1, but the remaining bags are still fetched.
                int errorCode = data == null || data.getBagUrl().isEmpty() ? -1 : 0;
                if (data != null) {
                    for (ChapterBag bag : data.getBagUrl().values()) {
                        ChapterDownloadTask chapter = new ChapterDownloadTask(task.getUserId(), task.getBookId(),
                                bag.getChapterId(), task.getDownloadType());
                        chapter.setGroupType("1001");
                        // An address beginning with "http" is used as it is; any other gets the
                        // prefix in front, e.g. prefix P and "/a/1.zip" give P + "/a/1.zip". With
                        // no prefix, the address is used unchanged.
                        String url = bag.getBagUrl().startsWith("http") || data.getBagUrlPrefix() == null
                                ? bag.getBagUrl() : data.getBagUrlPrefix() + bag.getBagUrl();
                        String unzipDir = DownloadFileManager.getChapterUnzipDir(task.getBookId(),
                                task.getUserId(), bag.getChapterId());
                        // The zip lies beside the unzip folder: a folder ".../c1" gives the file
                        // ".../c1.zip".
                        File file = new File(unzipDir + ".zip");
                        try {
                            fetch(url, file);
                            // A fetched bag gets state 5, which toBottomBarStatus counts as
                            // downloaded, with progress 1f and the file's size and path; a failed
                            // one gets state 2 with no size and no path.
                            chapter.setProgress(0, 5, 1f, file.length(), file.getAbsolutePath());
                        } catch (IOException e) {
                            chapter.setProgress(0, 2, 0f, 0, null);
                            errorCode = -1;
                        }
                        // Unzip is called for every bag, whether fetched or not, before the
                        // chapter's change is broadcast.
                        ComicsDownloadUtil.unzipDownloadFile(chapter, file.getAbsolutePath());
                        ReadDownloadManager.getInstance().notifyStateChanged(chapter);
                        listener.onTaskUpdate(task);
                    }
                }
                // State 8 and code 0 only when every bag was fetched; otherwise state -1 and code
                // -1.
                listener.onTaskStateChanged(errorCode == 0 ? 8 : -1, task);
                listener.onFinish(errorCode, task);
            }
        });
    }

    private static void fetch(String url, File file) throws IOException {
        // Parent folders are created first; both streams are closed in finally blocks, the output
        // before the input, even when the copy throws.
        FileUtils.createDirs(file.getParent());
        InputStream in = new URL(url).openStream();
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                FileUtils.copyStream(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
