/*
 * A row of the ORMLite table "font_info" describing one font, with columns for its files, names,
 * preview images, download state and update time. Each field is mapped one-to-one to the column
 * named in its annotation, and the getters and setters only read and write the in-memory fields. A
 * change reaches the table only when the object is written through an ORMLite Dao.
 */
package com.norveza.service.down.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A reader font offered by the server, with its download state.
 */
@DatabaseTable(tableName = "font_info")
public class FontInfo {
    /**
     * ORMLite fills this in when the row is created. The class has no getter or setter for it, so
     * callers here cannot read or set it.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private int id;
    /**
     * Kept as a bare int. Nothing in this class checks it against a set of states, so whatever
     * value a caller sets is stored as it is.
     */
    @DatabaseField(columnName = "downLoadState")
    private int downLoadState;
    /**
     * A long, so file sizes beyond the int range still fit.
     */
    @DatabaseField(columnName = "fileSize")
    private long fileSize;
    @DatabaseField(columnName = "fontFileExt")
    private String fontFileExt;
    @DatabaseField(columnName = "fontFileName")
    private String fontFileName;
    /**
     * A separate column from the generated "_id". Nothing here makes it unique, so two rows can
     * carry the same fontId.
     */
    @DatabaseField(columnName = "fontId")
    private String fontId;
    @DatabaseField(columnName = "fontImgDay")
    private String fontImgDay;
    @DatabaseField(columnName = "fontImgNight")
    private String fontImgNight;
    @DatabaseField(columnName = "fontName")
    private String fontName;
    @DatabaseField(columnName = "fontUrl")
    private String fontUrl;
    @DatabaseField(columnName = "fullName")
    private String fullName;
    /**
     * Stored as one string column; this class does not split or parse it. The same holds for
     * nameCodes below.
     */
    @DatabaseField(columnName = "fullNameCodes")
    private String fullNameCodes;
    @DatabaseField(columnName = "nameCodes")
    private String nameCodes;
    @DatabaseField(columnName = "typeFaceProportion")
    private String typeFaceProportion;
    /**
     * A raw long with no conversion in this class; readers must agree on its unit themselves.
     */
    @DatabaseField(columnName = "updateTime")
    private long updateTime;

    public int getDownLoadState() {
        return downLoadState;
    }

    /**
     * Changes only this object; the stored row keeps the old state until the object is saved
     * again.
     */
    public void setDownLoadState(int downLoadState) {
        this.downLoadState = downLoadState;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFontFileExt() {
        return fontFileExt;
    }

    public void setFontFileExt(String fontFileExt) {
        this.fontFileExt = fontFileExt;
    }

    public String getFontFileName() {
        return fontFileName;
    }

    public void setFontFileName(String fontFileName) {
        this.fontFileName = fontFileName;
    }

    public String getFontId() {
        return fontId;
    }

    public void setFontId(String fontId) {
        this.fontId = fontId;
    }

    public String getFontImgDay() {
        return fontImgDay;
    }

    public void setFontImgDay(String fontImgDay) {
        this.fontImgDay = fontImgDay;
    }

    public String getFontImgNight() {
        return fontImgNight;
    }

    public void setFontImgNight(String fontImgNight) {
        this.fontImgNight = fontImgNight;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getFontUrl() {
        return fontUrl;
    }

    public void setFontUrl(String fontUrl) {
        this.fontUrl = fontUrl;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getFullNameCodes() {
        return fullNameCodes;
    }

    public void setFullNameCodes(String fullNameCodes) {
        this.fullNameCodes = fullNameCodes;
    }

    public String getNameCodes() {
        return nameCodes;
    }

    public void setNameCodes(String nameCodes) {
        this.nameCodes = nameCodes;
    }

    public String getTypeFaceProportion() {
        return typeFaceProportion;
    }

    public void setTypeFaceProportion(String typeFaceProportion) {
        this.typeFaceProportion = typeFaceProportion;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
