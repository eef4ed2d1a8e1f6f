/*
 * Carries one font entry between the font list and its download. Every field has a plain getter
 * and setter with no checks, and the only other behaviour is getDownloadKey, which hands back
 * fontUrl. Nothing is set at construction, so the strings start null, downloadState starts at 0
 * and isSelect starts false until whoever builds the item fills them in.
 */
package com.norveza.y4.model.domain;

/**
 * A font of the reader's font list: its names and files, where it is served, and how far its
 * download is (5 downloaded, 0 downloading, -100 not downloaded, 2 failed).
 */
public class FontItem {

    private String fontName;
    private String fontFileName;
    /**
     * The size and, further down, the progress are kept as text only; the item holds no numeric
     * size or percent to compute with.
     */
    private String fileSizeText;
    private String fontUrl;
    private String fontImgDay;
    private String fontImgNight;
    private String fontFileExt;
    private String fullName;
    private String typeFaceProportion;
    private String nameCodes;
    private String fullNameCodes;
    /**
     * Starts at 0, which the state list above counts as downloading, so a new item reads as
     * downloading until another state is set.
     */
    private int downloadState;
    private String progressText;
    private boolean isSelect;

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getFontFileName() {
        return fontFileName;
    }

    public void setFontFileName(String fontFileName) {
        this.fontFileName = fontFileName;
    }

    public String getFileSizeText() {
        return fileSizeText;
    }

    public void setFileSizeText(String fileSizeText) {
        this.fileSizeText = fileSizeText;
    }

    public String getFontUrl() {
        return fontUrl;
    }

    public void setFontUrl(String fontUrl) {
        this.fontUrl = fontUrl;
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

    public String getFontFileExt() {
        return fontFileExt;
    }

    public void setFontFileExt(String fontFileExt) {
        this.fontFileExt = fontFileExt;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getTypeFaceProportion() {
        return typeFaceProportion;
    }

    public void setTypeFaceProportion(String typeFaceProportion) {
        this.typeFaceProportion = typeFaceProportion;
    }

    public String getNameCodes() {
        return nameCodes;
    }

    public void setNameCodes(String nameCodes) {
        this.nameCodes = nameCodes;
    }

    public String getFullNameCodes() {
        return fullNameCodes;
    }

    public void setFullNameCodes(String fullNameCodes) {
        this.fullNameCodes = fullNameCodes;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public String getProgressText() {
        return progressText;
    }

    public void setProgressText(String progressText) {
        this.progressText = progressText;
    }

    public boolean isSelect() {
        return isSelect;
    }

    /**
     * Named setIsSelect rather than setSelect, so tools that pair isSelect with setSelect by bean
     * naming see no writable property.
     */
    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    /** Downloads of a font go under its URL. */
    public String getDownloadKey() {
        // Two items with the same URL therefore share one key, and a null URL gives a null key.
        return fontUrl;
    }
}
