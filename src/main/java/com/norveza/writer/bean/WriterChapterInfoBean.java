package com.norveza.writer.bean;

import java.io.Serializable;

/**
 * A chapter of an author's book, as kept on the device and synchronised with the server.
 */
public class WriterChapterInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String bookId;
    private String chapterId;
    private String chapterName;
    private int code;
    private String content;
    private long contentTime;
    private String failureInfo;
    private int localBookId = -1;
    private int localChapterId = -1;
    private int modifyFlag;
    private int order;
    private long serverUTime;
    private String size;
    private int status = 101; // a new chapter is a draft, as a new book is (WriterBookInfoBean)
    private long uTime;
    private long cTime;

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

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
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

    public int getLocalBookId() {
        return localBookId;
    }

    public void setLocalBookId(int localBookId) {
        this.localBookId = localBookId;
    }

    public int getLocalChapterId() {
        return localChapterId;
    }

    public void setLocalChapterId(int localChapterId) {
        this.localChapterId = localChapterId;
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
