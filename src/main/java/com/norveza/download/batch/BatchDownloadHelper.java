/*
 * Keeps three lists of grouped download rows for the offline manager; loadDownloadInfos rebuilds
 * all three together and the synchronized getters hand them out. Book downloads from
 * DownloadInfoDao are grouped by user and book id, and chapter tasks from ReadDownloadManager by
 * book id and download type. Each group row holds its downloads as children, with groups in the
 * order their first download was read and children in read order. The other methods act on the
 * user's chapter tasks or delete selected rows, sending each row to ReadDownloadManager or
 * DownloadCore according to its kind. The getters return the stored lists themselves, so a caller
 * keeps its list until the next load replaces the field.
 */
package com.norveza.download.batch;

import android.text.TextUtils;

import com.norveza.data.manager.DownloadManager;
import com.norveza.download.core.DownloadCore;
import com.norveza.download.database.AllBookDownloadInfo;
import com.norveza.download.database.DownloadInfo;
import com.norveza.download.database.DownloadInfoDao;
import com.norveza.y4.comics.ComicsDownloadUtil;
import com.norveza.y4.download.bean.ChapterDownloadTask;
import com.norveza.y4.download.manager.ReadDownloadManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the offline manager's rows and acts on them: the user's book downloads (primary), the
 * reader's chapter downloads of audio and comic books (secondary) and the book downloads kept
 * under the other given ids (other).
 */
public class BatchDownloadHelper {

    /**
     * Each load assigns a new list here instead of clearing the old one, and the lists start
     * empty, so the getters never return null, even before the first load.
     */
    private static List<AllBookDownloadInfo> primary = new ArrayList<AllBookDownloadInfo>();
    private static List<AllBookDownloadInfo> secondary = new ArrayList<AllBookDownloadInfo>();
    private static List<AllBookDownloadInfo> other = new ArrayList<AllBookDownloadInfo>();

    /** Reads the rows of uid and of the other user ids; the lists are then read by the getters. */
    public static synchronized void loadDownloadInfos(String uid, List<AllBookDownloadInfo> list,
            List<String> userIds) {
        primary = bookGroups(DownloadInfoDao.getInstance().getAllDownloadInfo(uid));
        List<DownloadInfo> others = new ArrayList<DownloadInfo>();
        for (String id : userIds) {
            // The uid's own id is skipped so that its books are not listed twice, once in primary
            // and again in other.
            List<DownloadInfo> infos = TextUtils.equals(id, uid) ? null
                    : DownloadInfoDao.getInstance().getAllDownloadInfo(id);
            if (infos != null) {
                others.addAll(infos);
            }
        }
        other = bookGroups(others);
        // Chapter tasks come only from uid; the other user ids add nothing to this list.
        secondary = chapterGroups(ReadDownloadManager.getInstance().getUserTasks(uid));
    }

    public static synchronized List<AllBookDownloadInfo> getPrimaryDownloadInfos() {
        return primary;
    }

    public static synchronized List<AllBookDownloadInfo> getSecondaryDownloadInfos() {
        return secondary;
    }

    public static synchronized List<AllBookDownloadInfo> getOtherDownloadInfos() {
        return other;
    }

    /** The chapter downloads come first while one of them runs. */
    public static synchronized boolean isSecondaryFirst() {
        // Checks every child of every chapter group and stops at the first with status 1; an empty
        // secondary list gives false.
        for (AllBookDownloadInfo group : secondary) {
            for (AllBookDownloadInfo child : group.getChildBookDownloadInfoList()) {
                if (child.getDownloadStatus() == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /** True when the user has no chapter download. */
    public static boolean isDownloadEmpty(String uid) {
        return ReadDownloadManager.getInstance().getUserTasks(uid).isEmpty();
    }

    /** True when one of the user's chapter downloads is paused (6) or failed (2). */
    public static boolean hasPausedDownloads(String uid) {
        for (ChapterDownloadTask task : ReadDownloadManager.getInstance().getUserTasks(uid)) {
            if (task.getStatus() == 6 || task.getStatus() == 2) {
                return true;
            }
        }
        return false;
    }

    /** Resumes (start true) or pauses all of the user's chapter downloads. */
    public static void switchAllDownloads(String uid, boolean start) {
        for (ChapterDownloadTask task : ReadDownloadManager.getInstance().getUserTasks(uid)) {
            // Each task is updated on its own with a one-chapter list, and the last argument is
            // !start, so resuming passes false and pausing passes true.
            ReadDownloadManager.getInstance().updateChapterDownload(uid, task.getBookId(),
                    task.getDownloadType(), Collections.singletonList(task.getChapterId()), !start);
        }
    }

    /** Deletes the selected rows: a group with all its downloads, or one book download. */
    public static void deleteDownloads(List<AllBookDownloadInfo> selected) {
        for (AllBookDownloadInfo info : selected) {
            // Only chapter-task rows carry a download type, and bookGroups leaves it null. Such a
            // row goes to removeTasks with just its user and book id, so a selected chapter child
            // passes no chapter id.
            if (info.getDownloadType() != null) {
                ReadDownloadManager.getInstance().removeTasks(info.getUserId(), info.getBookId());
            } else if (info.getCid() == null && !info.getChildBookDownloadInfoList().isEmpty()) {
                deleteDownloads(info.getChildBookDownloadInfoList());
            } else {
                // Any other row is a single book download. Its book type, parsed as an int here,
                // is the String.valueOf of the stored download type that bookGroups set.
                DownloadCore.getInstance().removeDownload(info.getUserId(), info.getBookId(),
                        Integer.parseInt(info.getDownloadBookType()), info.getGetBookDownloadKey(), (byte) 0);
            }
        }
    }

    private static List<AllBookDownloadInfo> bookGroups(List<DownloadInfo> infos) {
        Map<String, AllBookDownloadInfo> groups = new LinkedHashMap<String, AllBookDownloadInfo>();
        // A null list counts as empty, so a user with no stored downloads gives an empty group
        // list.
        for (DownloadInfo info : infos == null ? new ArrayList<DownloadInfo>() : infos) {
            // The key is user and book, so user u1 with book b9 gives u1_b9, and the same book
            // under two users forms two groups.
            String groupKey = info.getUserId() + "_" + info.getBookId();
            AllBookDownloadInfo group = groups.get(groupKey);
            if (group == null) {
                // a batch purchase's download carries no book name: the group is named as a whole book is
                group = row(info.getUserId(), info.getBookId(), TextUtils.isEmpty(info.getBookName())
                        ? DownloadManager.bookName(info.getUserId(), info.getBookId()) : info.getBookName(), "0", null);
                // The adapter selects and deletes a child-editable group through its children, not
                // as a whole.
                group.setChildEditable(true);
                groups.put(groupKey, group);
            }
            AllBookDownloadInfo child = row(info.getUserId(), info.getBookId(), info.getBookName(),
                    String.valueOf(info.getDownloadType()), null);
            child.setCid(info.getDownloadKey());
            child.setId(info.getId());
            child.setGetBookDownloadKey(info.getDownloadKey());
            child.setDownloadUrl(info.getFileUrl());
            child.setFormat(info.getFormat());
            child.setBookDownloadDetail(info.getDownloadDetails());
            child.setCreateTime(info.getCreateTime());
            child.setDownloadStatus(info.getDownloadStatus());
            child.setDownloadPercent(info.getDownloadPercent());
            // The total size is read from the local file that DownloadCore.getFile returns, not
            // from the stored row.
            child.setFileTotalSize(DownloadCore.getFile(info.getUserId(), info.getBookId(),
                    info.getDownloadType(), info.getDownloadKey()).length());
            group.getChildBookDownloadInfoList().add(child);
            // Each child overwrites the group's status in turn, so the group ends with the status
            // of its last child.
            group.setDownloadStatus(child.getDownloadStatus());
        }
        return new ArrayList<AllBookDownloadInfo>(groups.values());
    }

    private static List<AllBookDownloadInfo> chapterGroups(List<ChapterDownloadTask> tasks) {
        Map<String, AllBookDownloadInfo> groups = new LinkedHashMap<String, AllBookDownloadInfo>();
        for (ChapterDownloadTask task : tasks) {
            // The key has no user part, so book b9 with type a gives b9_a; every task here comes
            // from one uid's getUserTasks.
            String groupKey = task.getBookId() + "_" + task.getDownloadType();
            AllBookDownloadInfo group = groups.get(groupKey);
            if (group == null) {
                // The book id also serves as the row's displayed name.
                group = row(task.getUserId(), task.getBookId(), task.getBookId(), "0", task.getDownloadType());
                groups.put(groupKey, group);
            }
            AllBookDownloadInfo child = row(task.getUserId(), task.getBookId(), task.getBookId(), "0",
                    task.getDownloadType());
            child.setCid(task.getChapterId());
            child.setId(task.getDownloadId());
            child.setGetBookDownloadKey(ComicsDownloadUtil.buildDownloadKey(task.getDownloadType(),
                    task.getUserId(), task.getBookId(), task.getChapterId()));
            child.setBookDownloadDetail(task.getChapterId());
            child.setDownloadStatus(task.getStatus());
            // The task's percent is stored multiplied by 100, while book rows copy their percent
            // unchanged.
            child.setDownloadPercent(task.getPercent() * 100);
            child.setFileTotalSize(task.getTotalSize());
            group.getChildBookDownloadInfoList().add(child);
            group.setDownloadStatus(child.getDownloadStatus());
        }
        return new ArrayList<AllBookDownloadInfo>(groups.values());
    }

    /**
     * Builds a bare row. Book type "0" marks groups and chapter rows, and a null chapterType marks
     * book-download rows, which is the test deleteDownloads uses to route a row.
     */
    private static AllBookDownloadInfo row(String uid, String bookId, String bookName, String bookType,
            String chapterType) {
        AllBookDownloadInfo row = new AllBookDownloadInfo();
        row.setUserId(uid);
        row.setBookId(bookId);
        row.setBookName(bookName);
        row.setDownloadBookType(bookType);
        row.setDownloadType(chapterType);
        return row;
    }
}
