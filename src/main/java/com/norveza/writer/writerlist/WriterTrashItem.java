/*
 * Holds one recycled chapter entry, with its book binding fields and timestamps, and also acts as
 * the comparator for ordering such entries. Because compare takes raw Objects and casts them,
 * sorting a collection that holds anything other than WriterTrashItem throws ClassCastException.
 * An instance used only as a comparator needs none of its fields set.
 */
package com.norveza.writer.writerlist;

import java.util.Comparator;

public class WriterTrashItem implements Comparator {
    /**
     * The primary sort key, also shown as the row date in the trash list.
     */
    private long serverTime;
    private String bookId;
    private String bookName;
    private String bindBookName;
    private String bindBookId;
    private String bindIntro;
    /**
     * The secondary sort key, used only when serverTime values are equal.
     */
    private long uTime;
    private int status;
    private String chapterId;
    private String chapterName;
    /**
     * Per-item selection flag, kept apart from every other field.
     */
    private boolean isSelect;
    private int classId;
    private int localChapterId;
    private int mModifyFlag;
    private int size;

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getBindBookId() {
        return bindBookId;
    }

    public void setBindBookId(String bindBookId) {
        this.bindBookId = bindBookId;
    }

    public int getLocalChapterId() {
        return localChapterId;
    }

    public void setLocalChapterId(int localChapterId) {
        this.localChapterId = localChapterId;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public void setModifyFlag(int flag) {
        mModifyFlag = flag;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getBookId() {
        return bookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public boolean isSelect() {
        return this.isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBindBookName() {
        return bindBookName;
    }

    public void setBindBookName(String bindBookName) {
        this.bindBookName = bindBookName;
    }

    public String getBindIntro() {
        return bindIntro;
    }

    public void setBindIntro(String bindIntro) {
        this.bindIntro = bindIntro;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public long getuTime() {
        return uTime;
    }

    public void setuTime(long uTime) {
        this.uTime = uTime;
    }

    public int getModifyFlag() {
        return mModifyFlag;
    }

    /**
     * Orders newest first. A higher serverTime sorts before a lower one. When serverTime is equal,
     * the higher uTime sorts first. Example: serverTime 200 sorts before 100. When both fields are
     * equal, the result is 0.
     */
    @Override
    public int compare(Object lhs, Object rhs) {
        WriterTrashItem left = (WriterTrashItem) lhs;
        WriterTrashItem right = (WriterTrashItem) rhs;
        // The initial -1 is always overwritten by one of the two branches.
        int result = -1;
        if (left.getServerTime() != right.getServerTime()) {
            result = left.getServerTime() > right.getServerTime() ? -1 : 1;
        } else {
            result = left.getuTime() == right.getuTime() ? 0 : (left.getuTime() > right.getuTime() ? -1 : 1);
        }
        return result;
    }
}
