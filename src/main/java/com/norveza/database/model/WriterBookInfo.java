/*
 * Maps one row of T_WRITER_BOOK_INFO for a writer's book through ORMLite. A row holds a generated
 * local id, book and bound-book details, cover, digest, newest-chapter and count data, and
 * creation, update and server times. Most numeric columns use wrapper types, so a missing value
 * stays null; only the id, cTime and uTime are primitives. The accessors only copy values, apart
 * from getModifyFlag, which turns a null flag into 0, and three int overloads that box their
 * argument into the Integer field.
 */
package com.norveza.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A writer's own book as the main database keeps it (modified and server times decide syncing).
 */
@DatabaseTable(tableName = "T_WRITER_BOOK_INFO")
public class WriterBookInfo {
    /**
     * Set by the database when the row is created and 0 before that. There is no setter, so only
     * ORMLite writes it.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private int id;
    @DatabaseField(columnName = "C_TAGS")
    private String tags;
    @DatabaseField(columnName = "C_BIND_BOOK_ID")
    private String bindBookId;
    @DatabaseField(columnName = "C_BIND_BOOK_NAME")
    private String bindBookName;
    @DatabaseField(columnName = "C_BIND_INTRO")
    private String bindIntro;
    @DatabaseField(columnName = "C_BOOK_ID")
    private String bookId;
    @DatabaseField(columnName = "C_BOOK_NAME")
    private String bookName;
    /**
     * cTime and uTime are primitive longs, so an unset value is 0, not null. rTime and serverUTime
     * below are Long and can be null.
     */
    @DatabaseField(columnName = "N_CTIME")
    private long cTime;
    /**
     * Integer columns can be null. Reading one into an int, as in int c = getClassId(), throws
     * NullPointerException when the value is null.
     */
    @DatabaseField(columnName = "N_CLASS_ID")
    private Integer classId;
    @DatabaseField(columnName = "C_CONTENT_PART")
    private String contentPart;
    @DatabaseField(columnName = "N_COVER_TYPE")
    private Integer coverType;
    @DatabaseField(columnName = "C_COVER_URL")
    private String coverUrl;
    @DatabaseField(columnName = "C_DESCRIPTION")
    private String description;
    @DatabaseField(columnName = "C_DIGEST_FAILURE_INFO")
    private String digestFailureInfo;
    @DatabaseField(columnName = "N_DIGEST_STATUS")
    private Integer digestStatus;
    @DatabaseField(columnName = "C_FAILURE_INFO")
    private String failureInfo;
    @DatabaseField(columnName = "N_IS_DIGEST")
    private Integer isDigest;
    @DatabaseField(columnName = "N_IS_ON_LINE")
    private Integer isOnLine;
    @DatabaseField(columnName = "N_MODIFY_FLAG")
    private Integer modifyFlag;
    @DatabaseField(columnName = "N_NEWEST_CHAPTER_ID")
    private Integer newestChapterId;
    @DatabaseField(columnName = "C_NEWEST_CHAPTER_NAME")
    private String newestChapterName;
    @DatabaseField(columnName = "N_NEWEST_CHAPTER_STATUS")
    private Integer newestChapterStatus;
    @DatabaseField(columnName = "C_NORVE_ZA_BOOK_ID")
    private String norveZaBookId;
    /**
     * The column name is N_CHAPTER_R_TIME while the field is rTime, so a query by column must use
     * the column name.
     */
    @DatabaseField(columnName = "N_CHAPTER_R_TIME")
    private Long rTime;
    @DatabaseField(columnName = "N_READ_NUM")
    private Integer readNum;
    @DatabaseField(columnName = "C_READ_NUM_URL")
    private String readNumUrl;
    @DatabaseField(columnName = "N_SERVER_UTIME")
    private Long serverUTime;
    /**
     * Size is kept as text, so no arithmetic is done on it here.
     */
    @DatabaseField(columnName = "C_SIZE")
    private String size;
    @DatabaseField(columnName = "N_STATE")
    private Integer state;
    @DatabaseField(columnName = "N_STATUS")
    private Integer status;
    @DatabaseField(columnName = "N_UTIME")
    private long uTime;

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public int getModifyFlag() {
        // A null flag, as in a new object whose flag was never set, reads as 0, so callers can
        // compare it as an int without a null check. A stored 5 reads as 5.
        return modifyFlag == null ? 0 : modifyFlag;
    }

    public int getId() {
        return id;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setBindBookId(String bindBookId) {
        this.bindBookId = bindBookId;
    }

    public void setBindBookName(String bindBookName) {
        this.bindBookName = bindBookName;
    }

    public void setBindIntro(String bindIntro) {
        this.bindIntro = bindIntro;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    /**
     * ORMLite reads and writes the fields directly by default, so accessor names such as setCTime
     * do not affect the columns.
     */
    public void setCTime(long cTime) {
        this.cTime = cTime;
    }

    public void setClassId(Integer classId) {
        this.classId = classId;
    }

    public void setContentPart(String contentPart) {
        this.contentPart = contentPart;
    }

    public void setCoverType(Integer coverType) {
        this.coverType = coverType;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDigestFailureInfo(String digestFailureInfo) {
        this.digestFailureInfo = digestFailureInfo;
    }

    public void setDigestStatus(Integer digestStatus) {
        this.digestStatus = digestStatus;
    }

    public void setFailureInfo(String failureInfo) {
        this.failureInfo = failureInfo;
    }

    public void setIsDigest(Integer isDigest) {
        this.isDigest = isDigest;
    }

    public void setIsOnLine(Integer isOnLine) {
        this.isOnLine = isOnLine;
    }

    public void setModifyFlag(Integer modifyFlag) {
        this.modifyFlag = modifyFlag;
    }

    public void setNewestChapterId(Integer newestChapterId) {
        this.newestChapterId = newestChapterId;
    }

    public void setNewestChapterName(String newestChapterName) {
        this.newestChapterName = newestChapterName;
    }

    public void setNewestChapterStatus(Integer newestChapterStatus) {
        this.newestChapterStatus = newestChapterStatus;
    }

    public void setNorveZaBookId(String norveZaBookId) {
        this.norveZaBookId = norveZaBookId;
    }

    public void setRTime(Long rTime) {
        this.rTime = rTime;
    }

    public void setReadNum(Integer readNum) {
        this.readNum = readNum;
    }

    public void setReadNumUrl(String readNumUrl) {
        this.readNumUrl = readNumUrl;
    }

    public void setServerUTime(Long serverUTime) {
        this.serverUTime = serverUTime;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setUTime(long uTime) {
        this.uTime = uTime;
    }

    /**
     * The int overloads of setClassId, setCoverType and setIsOnLine box into the Integer field. A
     * literal as in setClassId(3) picks this int version, while setClassId(null) can only match
     * the Integer one, which stores null.
     */
    public void setClassId(int classId) {
        this.classId = classId;
    }

    public void setCoverType(int coverType) {
        this.coverType = coverType;
    }

    public void setIsOnLine(int isOnLine) {
        this.isOnLine = isOnLine;
    }

    public String getBindBookId() {
        return bindBookId;
    }

    public String getBindBookName() {
        return bindBookName;
    }

    public String getBindIntro() {
        return bindIntro;
    }

    public long getCTime() {
        return cTime;
    }

    public Integer getClassId() {
        return classId;
    }

    public String getContentPart() {
        return contentPart;
    }

    public Integer getCoverType() {
        return coverType;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getDigestFailureInfo() {
        return digestFailureInfo;
    }

    public Integer getDigestStatus() {
        return digestStatus;
    }

    public String getFailureInfo() {
        return failureInfo;
    }

    public Integer getIsDigest() {
        return isDigest;
    }

    public Integer getIsOnLine() {
        return isOnLine;
    }

    public Integer getNewestChapterId() {
        return newestChapterId;
    }

    public String getNewestChapterName() {
        return newestChapterName;
    }

    public Integer getNewestChapterStatus() {
        return newestChapterStatus;
    }

    public String getNorveZaBookId() {
        return norveZaBookId;
    }

    /**
     * getRTime and getServerUTime may return null, and unboxing the result into a long throws
     * NullPointerException in that case.
     */
    public Long getRTime() {
        return rTime;
    }

    public Integer getReadNum() {
        return readNum;
    }

    public String getReadNumUrl() {
        return readNumUrl;
    }

    public Long getServerUTime() {
        return serverUTime;
    }

    public String getSize() {
        return size;
    }

    public Integer getState() {
        return state;
    }

    public Integer getStatus() {
        return status;
    }

    /**
     * uTime has no null state, so this returns 0 for a row never given a time.
     */
    public long getUTime() {
        return uTime;
    }
}
