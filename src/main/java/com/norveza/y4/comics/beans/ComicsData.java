/*
 * Holds one book's data: URL prefixes for pictures and bags, the chapter id list, and per-chapter
 * maps of page counts, picture URLs, picture details and bags. Only the two prefixes have setters.
 * Every collection is created empty here and handed out by reference, so callers fill and read the
 * book by changing the returned maps and list.
 */
package com.norveza.y4.comics.beans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 整本书的数据
 */
public class ComicsData {
    // 图片的前缀地址
    private String picUrlPrefix;
    // 资源包的前缀地址
    private String bagUrlPrefix;

    // 每个章节的页数(ChapterId, 页数)
    private Map<String, Integer> pageCounts = new HashMap<String, Integer>();
    // 章节列表
    private List<String> chapterIds = new ArrayList<String>();
    // 整本书各章节的图片地址(ChapterId, ChapterPicUrls)
    private Map<String, ChapterPicUrls> chapterPicUrls = new HashMap<String, ChapterPicUrls>();
    // 整本书各章节的图片信息(ChapterId, ChapterPics)
    private Map<String, ChapterPics> chapterPics = new HashMap<String, ChapterPics>();
    // 整本书的资源包
    private LinkedHashMap<String, ChapterBag> chapterBags = new LinkedHashMap<String, ChapterBag>();



    public String getPicUrlPrefix() {
        return picUrlPrefix;
    }

    public void setPicUrlPrefix(String picUrlPrefix) {
        this.picUrlPrefix = picUrlPrefix;
    }

    public String getBagUrlPrefix() {
        return bagUrlPrefix;
    }

    public void setBagUrlPrefix(String bagUrlPrefix) {
        this.bagUrlPrefix = bagUrlPrefix;
    }

    /**
     * Returns the live list, not a copy, so changes made through it are seen by every later reader
     * of this object.
     */
    public List<String> getChapterIds() {
        return chapterIds;
    }

    /**
     * Returns the whole map of ChapterPicUrls keyed by chapter id, not a single URL.
     */
    public Map<String, ChapterPicUrls> getPicUrl() {
        return chapterPicUrls;
    }

    /**
     * Returns the whole map of ChapterPics keyed by chapter id.
     */
    public Map<String, ChapterPics> getPicInfo() {
        return chapterPics;
    }

    /**
     * Declared as LinkedHashMap so iteration follows the order in which chapters' bags were put
     * in, unlike the other maps here.
     */
    public LinkedHashMap<String, ChapterBag> getBagUrl() {
        return chapterBags;
    }

    public Map<String, Integer> getPageCounts() {
        return pageCounts;
    }
}
