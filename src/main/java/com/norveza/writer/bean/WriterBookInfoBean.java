/*
 * Holds one writer book's metadata, review, publish and digest status, timestamps and list-screen
 * flags as a serializable bean, and also acts as a Comparator over such beans. Nearly all members
 * are plain accessors with no checks, and the status-like ints are codes whose meaning lives in
 * WriterConstants. getStatusName turns a status code into display text using only its arguments.
 * compare orders books by server update time, then by local update time.
 */
package com.norveza.writer.bean;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.controller.main.R;
import com.norveza.writer.WriterConstants;
import com.norveza.writer.writerlist.WriterListItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

public class WriterBookInfoBean implements Serializable, Comparator {
    /**
     * Changing this value makes previously serialized instances fail to deserialize with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = 110932L;
    private int classId = 0;
    private String tags;
    /**
     * A new bean starts as a draft until setStatus replaces the code.
     */
    private int status = WriterConstants.STATE_DRAFT;// 参考WriterConstants
    private int code;
    private String bookName;
    private String failureInfo;
    private String coverUrl;
    private long cTime;
    /**
     * Local update time; compare uses it to order books that have no server time and to break ties
     * between equal server times.
     */
    private long mUTime;
    private long rTime;
    private String bookId;
    private String contentPart;
    private int isOnLine;

    private String bindBookId;
    private String bindBookName;
    private String bindIntro;
    private String description;

    private String digestFailureInfo;
    private int isDigest;
    private int digestStatus;

    /**
     * Not transient, so the selection flag is serialized together with the book data.
     */
    private boolean isSelect;
    /**
     * Starts at -1 and stays there until setLocalId is called; nothing in this bean assigns it
     * otherwise.
     */
    private int localId = -1;
    private int mModifyFlag = 0;
    /**
     * Starts at 1 rather than the int default of 0.
     */
    private int state = 1;
    /**
     * Stored as text, not a number, so callers parse it if they need arithmetic.
     */
    private String chapterCount;
    // 默认封面ID
    private String mDefaultCoverId;
    private int coverType;
    private int size;
    private String norveZaBookId;
    // 服务器返回的修改时间
    private long mServerUTime;

    private int readNum = 0;
    private String readNumUrl;

    private ArrayList<String> applyText;

    public String getDefaultCoverId() {
        return mDefaultCoverId;
    }

    public void setDefaultCoverId(String defaultCoverId) {
        this.mDefaultCoverId = defaultCoverId;
    }

    public int getCoverType() {
        return coverType;
    }

    public void setCoverType(int coverType) {
        this.coverType = coverType;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getModifyFlag() {
        return mModifyFlag;
    }

    public void setModifyFlag(int modifyFlag) {
        this.mModifyFlag = modifyFlag;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public long getUTime() {
        return mUTime;
    }

    public void setUTime(long gTime) {
        this.mUTime = gTime;
    }

    /**
     * @return the bookName
     */
    public String getBookName() {
        return bookName;
    }

    /**
     * @param bookName the bookName to set
     */
    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    /**
     * 得到绑定书名
     *
     * @return
     */
    public String getBindBookName() {
        return bindBookName;
    }

    public void setBindBookName(String bindBookName) {
        this.bindBookName = bindBookName;
    }

    /**
     * @return the classId
     */
    public int getClassId() {
        return classId;
    }

    /**
     * @param classId the classId to set
     */
    public void setClassId(int classId) {
        this.classId = classId;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the cTime
     */
    public Long getcTime() {
        return cTime;
    }

    /**
     * @param cTime the cTime to set
     */
    public void setcTime(long cTime) {
        this.cTime = cTime;
    }

    /**
     * 状态参考WriterConstants
     *
     * @return
     */
    public int getStatus() {
        return status;
    }

    /**
     * 状态参考WriterConstants
     *
     * @param status
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * @return the failureInfo
     */
    public String getFailureInfo() {
        return failureInfo;
    }

    /**
     * @param failureInfo the failureInfo to set
     */
    public void setFailureInfo(String failureInfo) {
        this.failureInfo = failureInfo;
    }

    /**
     * @return the contentPart
     */
    public String getContentPart() {
        return contentPart;
    }

    /**
     * @param contentPart the contentPart to set
     */
    public void setContentPart(String contentPart) {
        this.contentPart = contentPart;
    }

    /**
     * @return the bindBookId
     */
    public String getBindBookId() {
        return bindBookId;
    }

    /**
     * @param bindBookId the bindBookId to set
     */
    public void setBindBookId(String bindBookId) {
        this.bindBookId = bindBookId;
    }

    /**
     * 服务端程序id
     *
     * @return
     */
    public String getBookId() {
        return bookId;
    }

    /**
     * 服务端程序id
     *
     * @param bookId
     */
    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    /**
     * @return the coverUrl
     */
    public String getCoverUrl() {
        return coverUrl;
    }

    /**
     * @param coverUrl the coverUrl to set
     */
    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /**
     * @return the tags
     */
    public String getTags() {
        return tags;
    }

    /**
     * @param tags the tags to set
     */
    public void setTags(String tags) {
        this.tags = tags;
    }

    public int getLocalId() {
        return localId;
    }

    public void setLocalId(int id) {
        localId = id;
    }

    /**
     * Uses the arguments, not this bean's own fields. An empty norvezaId with status 104 always
     * yields the "releasing" resource string, and context is read only on that path. Otherwise the
     * text comes from WriterConstants.statusItemMap, and an unmapped status gives "".
     */
    public String getStatusName(String norvezaId, int status, Context context) {
        String statusName = "";
        // TextUtils.isEmpty treats both null and "" as empty, so a missing id reaches this branch
        // either way.
        if (TextUtils.isEmpty(norvezaId) && status == WriterConstants.STATE_PUBLISHED) {
            statusName = context.getString(R.string.releasing);
            return statusName;
        }
        WriterListItem item = WriterConstants.statusItemMap.get(status);
        if (null != item) {
            statusName = item.getText();
        }
        return statusName;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * DefaultCoverAdapter reads this field, not bookId, to decide whether a cover tap is reported.
     */
    public void setNorveZaBookId(String bookId) {
        this.norveZaBookId = bookId;
    }

    public String getNorveZaBookId() {
        return norveZaBookId;
    }

    public int getIsOnLine() {
        return isOnLine;
    }

    public void setIsOnLine(int isOnLine) {
        this.isOnLine = isOnLine;
    }

    public String getBindIntro() {
        return bindIntro;
    }

    public void setBindIntro(String bindIntro) {
        this.bindIntro = bindIntro;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(String chapterCount) {
        this.chapterCount = chapterCount;
    }

    public long getrTime() {
        return rTime;
    }

    public void setrTime(long rTime) {
        this.rTime = rTime;
    }

    public long getServerUTime() {
        return mServerUTime;
    }

    public void setServerUTime(long time) {
        mServerUTime = time;
    }

    /**
     * Sort order: books with no server time (0) come first, newest UTime first. Books with a
     * server time follow, newest server time first, and ties fall back to newest UTime. Equal
     * UTimes return 0. Example: server times 0, 200, 100 sort as 0, 200, 100.
     */
    @Override
    public int compare(Object lhs, Object rhs) {
        // The casts are unchecked, so passing any other type throws ClassCastException; the
        // receiver's own fields are never read, so any instance can serve as the comparator.
        WriterBookInfoBean o1 = (WriterBookInfoBean) lhs;
        WriterBookInfoBean o2 = (WriterBookInfoBean) rhs;
        if (o1.getServerUTime() == 0l && o2.getServerUTime() == 0l) {
            // Descending UTime: for UTimes 5 and 9, o1=5 is less, so it returns 1 and the book
            // with 9 sorts first.
            return o1.getUTime() == o2.getUTime() ? 0 : (o1.getUTime() < o2.getUTime() ? 1 : -1);
        } else {
            if (o1.getServerUTime() != 0l) {
                if (o2.getServerUTime() == 0) {
                    // o1 has a server time and o2 does not, so o1 sorts after o2.
                    return 1;
                } else {
                    if (o1.getServerUTime() != o2.getServerUTime()) {
                        // The <= acts as < here because equal values were excluded above; for 200
                        // vs 100 it returns -1, putting 200 first.
                        return o1.getServerUTime() <= o2.getServerUTime() ? 1 : -1;
                    } else {
                        return o1.getUTime() == o2.getUTime() ? 0 : (o1.getUTime() < o2.getUTime() ? 1 : -1);
                    }
                }
            }
        }
        // Reached only when o1 has no server time and o2 has one, so o1 sorts first.
        return -1;
    }

    public int getReadNum() {
        return readNum;
    }

    public void setReadNum(int readNum) {
        this.readNum = readNum;
    }

    public String getReadNumUrl() {
        return readNumUrl;
    }

    public void setReadNumUrl(String readNumUrl) {
        this.readNumUrl = readNumUrl;
    }

    public int getIsDigest() {
        return isDigest;
    }

    public void setIsDigest(int isDigest) {
        this.isDigest = isDigest;
    }

    public int getDigestStatus() {
        return digestStatus;
    }

    public void setDigestStatus(int digestStatus) {
        this.digestStatus = digestStatus;
    }

    public String getDigestFailureInfo() {
        return digestFailureInfo;
    }

    public void setDigestFailureInfo(String digestFailureInfo) {
        this.digestFailureInfo = digestFailureInfo;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show in this bean; it is null
     * until setApplyText is called.
     */
    public ArrayList<String> getApplyText() {
        return applyText;
    }

    public void setApplyText(ArrayList<String> applyText) {
        this.applyText = applyText;
    }

    /**
     * The newest-chapter fields are plain state filled by callers; the bean never derives them
     * from other fields.
     */
    private int newestChapterId;

    private String newestChapterName;

    private int newestChapterStatus;

    public int getNewestChapterId() {
        return newestChapterId;
    }

    public void setNewestChapterId(int newestChapterId) {
        this.newestChapterId = newestChapterId;
    }

    public String getNewestChapterName() {
        return newestChapterName;
    }

    public void setNewestChapterName(String newestChapterName) {
        this.newestChapterName = newestChapterName;
    }

    public int getNewestChapterStatus() {
        return newestChapterStatus;
    }

    public void setNewestChapterStatus(int newestChapterStatus) {
        this.newestChapterStatus = newestChapterStatus;
    }
}
