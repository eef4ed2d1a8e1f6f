package com.norveza.writer.bean;

import com.norveza.database.model.WriterChapterInfo;
import com.norveza.writer.WriterConstants;

/**
 * A chapter of an author's book, as kept on the device and synchronised with the server: the
 * stored row's fields, its local ids under the names that the writer's code uses, and the code of
 * the server's last answer for it.
 */
public class WriterChapterInfoBean extends WriterChapterInfo {

    private static final long serialVersionUID = 1L;

    private int code;

    public WriterChapterInfoBean() {
        setId(-1);
        setWriterInfoId(-1);
        setStatus(WriterConstants.STATE_DRAFT); // a new chapter is a draft, as a new book is (WriterBookInfoBean)
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getLocalBookId() {
        return getWriterInfoId();
    }

    public void setLocalBookId(int localBookId) {
        setWriterInfoId(localBookId);
    }

    public int getLocalChapterId() {
        return getId();
    }

    public void setLocalChapterId(int localChapterId) {
        setId(localChapterId);
    }
}
