/*
 * Maps a row of skin_info onto an object through OrmLite annotations, with getters and setters
 * that copy fields directly. Description and md5 can be set but not read back through this class,
 * and the version can be set either from an int or from text.
 */
package com.norveza.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A skin offered or installed, with its download state.
 */
@DatabaseTable(tableName = "skin_info")
public class SkinInfo {
    @DatabaseField(columnName = "_id", generatedId = true)
    private int id;
    @DatabaseField(columnName = "download_path")
    private String downloadPath;
    @DatabaseField(columnName = "image_url")
    private String imageUrl;
    @DatabaseField(columnName = "name")
    private String name;
    /**
     * A float stored as given; nothing keeps it inside a 0 to 100 or a 0 to 1 range.
     */
    @DatabaseField(columnName = "percent")
    private float percent;
    @DatabaseField(columnName = "query_id")
    private String queryId;
    /**
     * A long, so unlike the int sizes in the other tables it can hold values above 2,147,483,647.
     */
    @DatabaseField(columnName = "size")
    private long size;
    @DatabaseField(columnName = "skin_id")
    private int skinId;
    @DatabaseField(columnName = "version")
    private int version;
    @DatabaseField(columnName = "description")
    private String description;
    @DatabaseField(columnName = "download_url")
    private String downloadUrl;
    @DatabaseField(columnName = "md5")
    private String md5;

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public String getQueryId() {
        return queryId;
    }

    public void setQueryId(String queryId) {
        this.queryId = queryId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getSkinId() {
        return skinId;
    }

    public void setSkinId(int skinId) {
        this.skinId = skinId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * Integer.parseInt accepts only whole-number text, so "3" stores 3, while "3.1" or null throws
     * NumberFormatException and leaves version as it was.
     */
    public void setVersion(String version) {
        this.version = Integer.parseInt(version);
    }
}
