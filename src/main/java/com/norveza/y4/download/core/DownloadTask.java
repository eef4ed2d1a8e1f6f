/*
 * Carries one download request and derives what the downloader needs from it. Screens fill the
 * fields through setters, and isValid checks the minimum before a start. getGroupId builds the key
 * shared by all of a book's downloads, and getDownloadItems turns the chapter list into
 * ChapterDownloadItem objects on its first call and caches them. The per-chapter states and the
 * total size are set from outside and only handed back.
 */
package com.norveza.y4.download.core;

import android.text.TextUtils;

import com.aliwx.android.downloads.api.DownloadState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A download asked for by a screen: the book, its user, the download type and the chapters.
 */
public class DownloadTask {

    private String userId;
    private String bookId;
    private String bookName;
    private String downloadType;
    private String detail;
    private String bookDetails;
    private List<DownloadChapterItem> chapterList;
    private String groupType;
    private List<ChapterDownloadItem> downloadItems;
    private Map<String, DownloadState> downloadStates;
    private long totalSize;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(String downloadType) {
        this.downloadType = downloadType;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getBookDetails() {
        return bookDetails;
    }

    public void setBookDetails(String bookDetails) {
        this.bookDetails = bookDetails;
    }

    public List<DownloadChapterItem> getChapterList() {
        return chapterList;
    }

    public void setChapterList(List<DownloadChapterItem> chapterList) {
        this.chapterList = chapterList;
    }

    /** A task names its user, its book and at least one chapter. */
    public boolean isValid() {
        // TextUtils.isEmpty counts both null and "" as empty, so a blank user or book, or a null
        // or empty chapter list, makes the task invalid.
        return !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(bookId) && chapterList != null
                && !chapterList.isEmpty();
    }

    /** The downloads of one user's book form one group. */
    public String getGroupId() {
        // Same form as ChapterDownloadTask.getBusinessId: user "u1" and book "b9" give "u1_b9",
        // and a null part appears as the text "null".
        return userId + "_" + bookId;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    /** The chapters as a content downloader prepares them; made once from the chapter list. */
    public List<ChapterDownloadItem> getDownloadItems() {
        // The list is built only on the first call, so a chapter list set afterwards is not picked
        // up, and a null chapter list leaves an empty list cached.
        if (downloadItems == null) {
            downloadItems = new ArrayList<ChapterDownloadItem>();
            if (chapterList != null) {
                for (DownloadChapterItem chapter : chapterList) {
                    ChapterDownloadItem item;
                    // Items that are already ChapterDownloadItem are reused as they are, keeping
                    // their address, size and name; plain chapters get a new item that holds only
                    // the chapter id.
                    if (chapter instanceof ChapterDownloadItem) {
                        item = (ChapterDownloadItem) chapter;
                    } else {
                        item = new ChapterDownloadItem();
                        item.setChapterId(chapter.getChapterId());
                    }
                    downloadItems.add(item);
                }
            }
        }
        return downloadItems;
    }

    public Map<String, DownloadState> getDownloadStates() {
        return downloadStates;
    }

    public void setDownloadStates(Map<String, DownloadState> downloadStates) {
        this.downloadStates = downloadStates;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    /** The room the chapters need on the storage. */
    public long getRequiredSize() {
        // Returns the value from setTotalSize, or 0 if it was never set.
        return totalSize;
    }
}
