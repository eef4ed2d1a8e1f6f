/*
 * Maps one row of the txt_download table through ORMLite. The library fills the private fields by
 * reflection when it loads a row. The accessors let other code read or change a download's book,
 * address, file location and status before the object is saved again. ORMLite builds rows with the
 * implicit no-argument constructor, so adding a constructor with arguments and no no-argument one
 * would stop loading.
 */
package com.norveza.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A plain-text book download and its file.
 */
@DatabaseTable(tableName = "txt_download")
public class TxtDownload {
    /**
     * The database assigns this id when the row is first created, and it is 0 before that. It has
     * no setter here, so only ORMLite writes it.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private int id;
    @DatabaseField(columnName = "book_id")
    private String bookId;
    @DatabaseField(columnName = "book_name")
    private String bookName;
    /**
     * No setter is declared for this key, so it changes only when ORMLite loads it from a row.
     */
    @DatabaseField(columnName = "down_key")
    private String downKey;
    @DatabaseField(columnName = "download_status")
    private int downloadStatus;
    @DatabaseField(columnName = "download_url")
    private String downloadUrl;
    @DatabaseField(columnName = "file_name")
    private String fileName;
    @DatabaseField(columnName = "file_path")
    private String filePath;
    /**
     * Held as a long, so a size above the int limit of 2,147,483,647 still fits.
     */
    @DatabaseField(columnName = "file_total_size")
    private long fileTotalSize;
    @DatabaseField(columnName = "user_id")
    private String userId;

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

    public String getDownKey() {
        return downKey;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileTotalSize(long fileTotalSize) {
        this.fileTotalSize = fileTotalSize;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
