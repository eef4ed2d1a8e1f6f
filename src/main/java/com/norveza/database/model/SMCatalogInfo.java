/*
 * Maps a row of sm_catalog_info onto a read-only object: it has getters but no setters, so values
 * reach it only when OrmLite loads a row, and an instance built by hand stays null, 0 or false.
 */
package com.norveza.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A chapter of a book from the search partner's source.
 */
@DatabaseTable(tableName = "sm_catalog_info")
public class SMCatalogInfo {
    @DatabaseField(columnName = "_id", generatedId = true)
    private int id;
    @DatabaseField(columnName = "book_name")
    private String bookName;
    @DatabaseField(columnName = "author")
    private String author;
    @DatabaseField(columnName = "chapter_id")
    private String chapterId;
    @DatabaseField(columnName = "chapter_name")
    private String chapterName;
    @DatabaseField(columnName = "content_key")
    private String contentKey;
    /**
     * indexStart and indexEnd are plain ints stored as given; nothing here checks that the start
     * does not come after the end.
     */
    @DatabaseField(columnName = "index_end")
    private int indexEnd;
    @DatabaseField(columnName = "index_start")
    private int indexStart;
    @DatabaseField(columnName = "item_index")
    private int itemIndex;
    @DatabaseField(columnName = "offline_file_path")
    private String offlineFilePath;
    @DatabaseField(columnName = "valid_url")
    private String validUrl;
    /**
     * The field and the column both keep the spelling newChpter, and isNewChpter follows it;
     * renaming the column would detach the field from existing tables.
     */
    @DatabaseField(columnName = "new_chpter")
    private boolean newChpter;

    public String getChapterId() {
        return chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getContentKey() {
        return contentKey;
    }

    public int getIndexEnd() {
        return indexEnd;
    }

    public int getIndexStart() {
        return indexStart;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public String getOfflineFilePath() {
        return offlineFilePath;
    }

    public String getValidUrl() {
        return validUrl;
    }

    public boolean isNewChpter() {
        return newChpter;
    }
}
