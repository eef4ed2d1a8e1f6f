/*
 * Maps a row of the book_mark_info table onto an object through OrmLite annotations, with getters
 * and setters that copy fields directly. Beyond the plain accessors it adds a few helpers: a
 * String overload of setPercent that parses text, two tests that classify a download state code
 * passed in by the caller, and toFormatString, which lists every instance field by reflection. The
 * download tests read only their argument, never the object's own downloadFlag, so they give the
 * same answer on any instance. Several fields, such as catalogIndex, offsetType, uniqueKey and
 * catalogSortAsc, have no setter in this class, so only a loaded row fills them.
 */
package com.norveza.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A book on a user's shelf with the reading position in it.
 */
@DatabaseTable(tableName = "book_mark_info")
public class BookMarkInfo {
    /**
     * The database assigns this key when a row is created, but setId can overwrite it, and the key
     * decides which row a later update by id addresses.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private int id;
    @DatabaseField(columnName = "add_time")
    private long addTime;
    @DatabaseField(columnName = "author")
    private String author;
    @DatabaseField(columnName = "book_class")
    private String bookClass;
    @DatabaseField(columnName = "book_cover_img_url")
    private String bookCoverImgUrl;
    @DatabaseField(columnName = "book_id")
    private String bookId;
    @DatabaseField(columnName = "book_name")
    private String bookName;
    /**
     * bookReadByte and bookTotalByte are ints, so neither can go past Integer.MAX_VALUE;
     * bookTotalByte has a setter but no getter here.
     */
    @DatabaseField(columnName = "book_read_byte")
    private int bookReadByte;
    /**
     * In this table bookType is an int, while book_info keeps its book_type column as a String.
     */
    @DatabaseField(columnName = "book_type")
    private int bookType;
    @DatabaseField(columnName = "catalog_index")
    private int catalogIndex;
    @DatabaseField(columnName = "change_type")
    private int changeType;
    @DatabaseField(columnName = "chapter_id")
    private String chapterId;
    @DatabaseField(columnName = "chapter_name")
    private String chapterName;
    @DatabaseField(columnName = "ckey")
    private String ckey;
    @DatabaseField(columnName = "discount")
    private String discount;
    @DatabaseField(columnName = "external_id")
    private String externalId;
    @DatabaseField(columnName = "file_path")
    private String filePath;
    @DatabaseField(columnName = "format")
    private String format;
    @DatabaseField(columnName = "is_end_flag")
    private int isEndFlag;
    @DatabaseField(columnName = "monthly_flag")
    private String monthlyFlag;
    @DatabaseField(columnName = "offset_type")
    private String offsetType;
    /**
     * Pay mode is a String here, but book_info holds bookPayMode as an int, so copying between the
     * two needs a conversion that can fail.
     */
    @DatabaseField(columnName = "pay_mode")
    private String payMode;
    /**
     * Two setters write this field, one taking a float and one parsing a String, and both store
     * the value without limiting its range.
     */
    @DatabaseField(columnName = "percent")
    private float percent;
    @DatabaseField(columnName = "serialize_flag")
    private String serializeFlag;
    @DatabaseField(columnName = "source_id")
    private String sourceId;
    @DatabaseField(columnName = "unique_key")
    private String uniqueKey;
    @DatabaseField(columnName = "update_time")
    private long updateTime;
    @DatabaseField(columnName = "user_id")
    private String userId;
    @DatabaseField(columnName = "catalog_sort_asc")
    private boolean catalogSortAsc;
    @DatabaseField(columnName = "book_total_byte")
    private int bookTotalByte;
    @DatabaseField(columnName = "download_flag")
    private int downloadFlag;
    @DatabaseField(columnName = "total_chapter")
    private int totalChapter;
    @DatabaseField(columnName = "update_flag")
    private int updateFlag;
    @DatabaseField(columnName = "catalog_update_num")
    private int catalogUpdateNum;

    public long getAddTime() {
        return addTime;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getBookClass() {
        return bookClass;
    }

    public void setBookClass(String bookClass) {
        this.bookClass = bookClass;
    }

    public String getBookCoverImgUrl() {
        return bookCoverImgUrl;
    }

    public void setBookCoverImgUrl(String bookCoverImgUrl) {
        this.bookCoverImgUrl = bookCoverImgUrl;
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

    public int getBookReadByte() {
        return bookReadByte;
    }

    public void setBookReadByte(int bookReadByte) {
        this.bookReadByte = bookReadByte;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public int getCatalogIndex() {
        return catalogIndex;
    }

    public int getChangeType() {
        return changeType;
    }

    public void setChangeType(int changeType) {
        this.changeType = changeType;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getCkey() {
        return ckey;
    }

    public void setCkey(String ckey) {
        this.ckey = ckey;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public int getIsEndFlag() {
        return isEndFlag;
    }

    public void setIsEndFlag(int isEndFlag) {
        this.isEndFlag = isEndFlag;
    }

    /** The chapter the reader was last left at: the bookmark's chapter. */
    public String getLastChapterCid() {
        // Returns the same field as getChapterId, so the two getters always agree and setChapterId
        // changes what both return.
        return chapterId;
    }

    public String getMonthlyFlag() {
        return monthlyFlag;
    }

    public void setMonthlyFlag(String monthlyFlag) {
        this.monthlyFlag = monthlyFlag;
    }

    public String getOffsetType() {
        return offsetType;
    }

    public String getPayMode() {
        return payMode;
    }

    public void setPayMode(String payMode) {
        this.payMode = payMode;
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public String getSerializeFlag() {
        return serializeFlag;
    }

    public void setSerializeFlag(String serializeFlag) {
        this.serializeFlag = serializeFlag;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isCatalogSortAsc() {
        return catalogSortAsc;
    }

    public void setBookTotalByte(int bookTotalByte) {
        this.bookTotalByte = bookTotalByte;
    }

    public void setDownloadFlag(int downloadFlag) {
        this.downloadFlag = downloadFlag;
    }

    public void setTotalChapter(int totalChapter) {
        this.totalChapter = totalChapter;
    }

    public void setUpdateFlag(int updateFlag) {
        this.updateFlag = updateFlag;
    }

    public void setCatalogUpdateNum(int catalogUpdateNum) {
        this.catalogUpdateNum = catalogUpdateNum;
    }

    /**
     * Float.parseFloat turns "42.5" into 42.5f. Null throws NullPointerException and non-numeric
     * text throws NumberFormatException, and in both cases percent keeps its old value because the
     * assignment never runs.
     */
    public void setPercent(String percent) {
        this.percent = Float.parseFloat(percent);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    /** The same change type codes as the shelf uses: 1 added, 2 updated, 3 deleted. */
    public static int getBookShelfChangeType(int type) {
        // Returns its argument unchanged: getBookShelfChangeType(2) is 2, and any other int passes
        // straight through without any mapping.
        return type;
    }

    /** A book whose download state is not "done" (5) still needs downloading. */
    public boolean isNeedDown(int downloadState) {
        // Looks only at the argument: isNeedDown(5) is false, and every other value, including a
        // negative one, gives true.
        return downloadState != 5;
    }

    /** A download that would start now (not waiting, running or queued), so a metered net matters. */
    public boolean isNeedDownChangeNet(int downloadState) {
        // Narrows isNeedDown by also excluding 0, 1 and 3, so 2 and 4 give true while 0, 1, 3 and
        // 5 give false.
        return isNeedDown(downloadState) && downloadState != 0 && downloadState != 1 && downloadState != 3;
    }

    /** All fields, one "name=value" a line, for the developer screens. */
    public String toFormatString() {
        StringBuilder sb = new StringBuilder();
        // getDeclaredFields returns only this class's own fields, in no guaranteed order, so the
        // order of lines can differ between runtimes; a newly added field appears in the output
        // without any change here.
        for (java.lang.reflect.Field field : BookMarkInfo.class.getDeclaredFields()) {
            // Skips static members so that only per-instance state is printed.
            if (java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            // If reading a field fails, that field is left out of the result without any marker.
            try {
                // append(Object) uses each value's toString and writes a null field as the text
                // null, so an object with no chapter name gives "chapterName=null".
                sb.append(field.getName()).append('=').append(field.get(this)).append('\n');
            } catch (IllegalAccessException e) {
                // private fields of this class are accessible
            }
        }
        // Every line ends in '\n', including the last one.
        return sb.toString();
    }
}
