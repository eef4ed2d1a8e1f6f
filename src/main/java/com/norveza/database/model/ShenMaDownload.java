/*
 * Maps a row of shenma_download onto an object; only the download status can be changed through a
 * setter, while the book id and percent come from a loaded row.
 */
package com.norveza.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A download of a book from the search partner's source.
 */
@DatabaseTable(tableName = "shenma_download")
public class ShenMaDownload {
    @DatabaseField(columnName = "_id", generatedId = true)
    private int id;
    @DatabaseField(columnName = "book_id")
    private String bookId;
    @DatabaseField(columnName = "download_percent")
    private float downloadPercent;
    /**
     * An int code stored without any range check.
     */
    @DatabaseField(columnName = "download_status")
    private int downloadStatus;

    public String getBookId() {
        return bookId;
    }

    public float getDownloadPercent() {
        return downloadPercent;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }
}
