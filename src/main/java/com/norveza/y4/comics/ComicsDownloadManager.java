package com.norveza.y4.comics;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.common.utils.MonthTicketStore;
import com.norveza.y4.download.bean.ChapterDownloadTask;
import com.norveza.y4.download.manager.ReadDownloadManager;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The comic downloads (type "1001") of the reader: their chapter tasks and stored records.
 */
public class ComicsDownloadManager {

    public ComicsDownloadManager(Context context) {
    }

    public List<ChapterDownloadTask> getDownloadTasks(String bookId) {
        return ReadDownloadManager.getInstance().getTasks(null, bookId, "1001");
    }

    /** Forgets the user's download records and tasks of the book. */
    public void deleteRecord(String uid, String bid) {
        for (Map.Entry<String, String> entry : MonthTicketStore.getAll(uid).entrySet()) {
            try {
                if (TextUtils.equals(bid, new JSONObject(entry.getValue()).optString("key_comics_download_bid"))) {
                    MonthTicketStore.remove(uid, entry.getKey());
                }
            } catch (JSONException e) {
                // not a download record
            }
        }
        ReadDownloadManager.getInstance().removeTasks(uid, bid);
    }
}
