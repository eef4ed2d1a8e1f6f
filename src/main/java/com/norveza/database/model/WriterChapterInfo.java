/*
 * Maps one chapter row of writer_chapter_info through ORMLite, and the object can also pass
 * through Java serialization. It links to its book both by the local book id and by the book's
 * string id. It holds the chapter's name, text, order, size, status, failure text and several
 * times. Every numeric column is a primitive, so an unset value is 0 rather than null, and every
 * accessor, id included, only reads or writes its field.
 */
package com.norveza.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A chapter of a writer's book, kept until it is uploaded.
 */
@DatabaseTable(tableName = "writer_chapter_info")
public class WriterChapterInfo implements Serializable {

    /**
     * With the UID fixed at 1, Java serialization treats a changed class as compatible. Fields
     * added later are left at their default when older data is read, and removed fields are
     * ignored.
     */
    private static final long serialVersionUID = 1L;

    /**
     * ORMLite update and delete locate the row by this id, so changing it through setId points the
     * object at a different row.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private int id;
    /** The local id of the chapter's book (WriterBookInfo's _id). */
    @DatabaseField(columnName = "N_WRITER_INFO_ID")
    private int writerInfoId;
    @DatabaseField(columnName = "C_BOOK_ID")
    private String bookId;
    @DatabaseField(columnName = "C_CHAPTER_ID")
    private String chapterId;
    @DatabaseField(columnName = "C_CHAPTER_NAME")
    private String chapterName;
    /**
     * The whole chapter text sits in one string column and is written out with the object on
     * serialization.
     */
    @DatabaseField(columnName = "C_CONTENT")
    private String content;
    @DatabaseField(columnName = "N_CONTENT_TIME")
    private long contentTime;
    @DatabaseField(columnName = "C_FAILURE_INFO")
    private String failureInfo;
    /**
     * A primitive int, so unlike WriterBookInfo's Integer flag it is 0 rather than null when
     * unset.
     */
    @DatabaseField(columnName = "N_MODIFY_FLAG")
    private int modifyFlag;
    /**
     * A plain int; nothing here keeps it unique or contiguous across a book's chapters.
     */
    @DatabaseField(columnName = "N_ORDER")
    private int order;
    @DatabaseField(columnName = "N_SERVER_UTIME")
    private long serverUTime;
    @DatabaseField(columnName = "C_SIZE")
    private String size;
    @DatabaseField(columnName = "N_STATUS")
    private int status;
    @DatabaseField(columnName = "N_UTIME")
    private long uTime;
    @DatabaseField(columnName = "N_CTIME")
    private long cTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getWriterInfoId() {
        return writerInfoId;
    }

    public void setWriterInfoId(int writerInfoId) {
        this.writerInfoId = writerInfoId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getContentTime() {
        return contentTime;
    }

    public void setContentTime(long contentTime) {
        this.contentTime = contentTime;
    }

    public String getFailureInfo() {
        return failureInfo;
    }

    public void setFailureInfo(String failureInfo) {
        this.failureInfo = failureInfo;
    }

    public int getModifyFlag() {
        return modifyFlag;
    }

    public void setModifyFlag(int modifyFlag) {
        this.modifyFlag = modifyFlag;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public long getServerUTime() {
        return serverUTime;
    }

    public void setServerUTime(long serverUTime) {
        this.serverUTime = serverUTime;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getUTime() {
        return uTime;
    }

    public void setUTime(long uTime) {
        this.uTime = uTime;
    }

    public long getCTime() {
        return cTime;
    }

    public void setCTime(long cTime) {
        this.cTime = cTime;
    }
}
