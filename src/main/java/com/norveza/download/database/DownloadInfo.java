/*
 * Maps one row of the download_info table through ORMLite annotations. Each field is the column
 * named in its annotation, and DownloadInfoDao reads and writes whole objects of this class. Apart
 * from its getters and setters it holds no logic, so every rule about the values lives in the DAO.
 */
package com.norveza.download.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A book download's record: state, percent and where the file comes from.
 */
@DatabaseTable(tableName = "download_info")
public class DownloadInfo {
    /**
     * Filled in by the database when the row is first inserted, and there is no setter. Until then
     * it keeps the int default of 0, which is how a new object differs from a stored one.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private int id;
    @DatabaseField(columnName = "book_id")
    private String bookId;
    @DatabaseField(columnName = "book_name")
    private String bookName;
    @DatabaseField(columnName = "download_details")
    private String downloadDetails;
    /**
     * The DAO saves an empty string in place of null. Its lookup matches on this key together with
     * user, book and download type, so a record saved with a null key is found by a null or empty
     * key.
     */
    @DatabaseField(columnName = "download_key")
    private String downloadKey;
    /**
     * The numeric progress. It is kept apart from the string column percent below, and each is
     * read through its own getter.
     */
    @DatabaseField(columnName = "download_percent")
    private float downloadPercent;
    /**
     * Stored as a plain int. This class does not check it against any range.
     */
    @DatabaseField(columnName = "download_status")
    private int downloadStatus;
    /**
     * Also matched exactly by the DAO's single-record lookup, so two records that differ only in
     * type are separate rows.
     */
    @DatabaseField(columnName = "download_type")
    private int downloadType;
    @DatabaseField(columnName = "file_url")
    private String fileUrl;
    @DatabaseField(columnName = "format")
    private String format;
    @DatabaseField(columnName = "user_id")
    private String userId;
    /**
     * A text column with a getter only, so it keeps whatever the row held when it was loaded.
     */
    @DatabaseField(columnName = "percent")
    private String percent;
    @DatabaseField(columnName = "status")
    private String status;
    /**
     * A long with no unit fixed by this class. It is set only through its setter and is not used
     * for ordering here.
     */
    @DatabaseField(columnName = "create_time")
    private long createTime;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getDownloadDetails() {
        return downloadDetails;
    }

    public String getDownloadKey() {
        return downloadKey;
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

    public int getDownloadType() {
        return downloadType;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFormat() {
        return format;
    }

    public String getUserId() {
        return userId;
    }

    public int getId() {
        return id;
    }

    public String getPercent() {
        return percent;
    }

    public String getStatus() {
        return status;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setDownloadDetails(String downloadDetails) {
        this.downloadDetails = downloadDetails;
    }

    public void setDownloadKey(String downloadKey) {
        this.downloadKey = downloadKey;
    }

    public void setDownloadPercent(float downloadPercent) {
        this.downloadPercent = downloadPercent;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
